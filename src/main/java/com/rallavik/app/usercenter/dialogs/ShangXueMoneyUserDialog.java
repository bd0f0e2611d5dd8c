/*
 * Popup that shows referral counts from a PartnerEntity.DataBean: users and partners at level one
 * and level two, plus their total. The constructor inflates the layout, sets a transparent,
 * half-dimmed window, fills the four count views and the total, wires the close icon to dismiss,
 * and then shows itself, so constructing it is enough to display it.
 */
package com.rallavik.app.usercenter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallavik.app.common.entity.usercenter.PartnerEntity;
import com.rallavik.app.usercenter.R;

public class ShangXueMoneyUserDialog extends Dialog {
    public ShangXueMoneyUserDialog(Context context, PartnerEntity.DataBean dataBean) {
        super(context);
        setContentView(R.layout.dialog_recommend_user);
        // 设置dialog透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.tip_dialog_anim);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = (float) 0.5;
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        TextView tvUserGradeOne = findViewById(R.id.tvUserGradeOne);
        TextView tvPartnerOne = findViewById(R.id.tvPartnerGradeOne);
        // Prefixing with "" turns the count into text, so setText does not treat a number as a
        // resource id.
        tvUserGradeOne.setText("" + dataBean.getLevel_one_users_count());
        tvPartnerOne.setText("" + dataBean.getLevel_one_partners_count());
        TextView tvUserGradeTwo = findViewById(R.id.tvUserGradeTwo);
        TextView tvPartnerTwo = findViewById(R.id.tvPartnerGradeTwo);
        tvUserGradeTwo.setText("" + dataBean.getLevel_two_users_count());
        tvPartnerTwo.setText("" + dataBean.getLevel_two_partners_count());
        TextView tvUserSum = findViewById(R.id.tvUserSum);
        // The parentheses add the four counts before concatenation, e.g. 3, 1, 5 and 2 show "11";
        // without them the digits would be joined as "3152".
        tvUserSum.setText("" + (dataBean.getLevel_one_users_count() + dataBean.getLevel_one_partners_count() + dataBean.getLevel_two_users_count() + dataBean.getLevel_two_partners_count()));
        findViewById(R.id.ivDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
