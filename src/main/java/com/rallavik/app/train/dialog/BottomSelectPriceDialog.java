/*
 * Bottom-anchored dialog with two text fields for a minimum and maximum price. Tapping the confirm
 * text passes both trimmed strings to the listener and closes the dialog. show opens the soft
 * keyboard on the minimum field and dismiss hides it for both fields, so the keyboard appears and
 * goes away with the dialog.
 */
package com.rallavik.app.train.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.app.common.utils.CommonUtils;
import com.rallavik.app.train.R;

public class BottomSelectPriceDialog extends Dialog {
    private TextView tvSure;
    private EditText etMin;
    private EditText etMax;
    private IClickListener listener;

    public void setOnItemClickListener(IClickListener clickListener) {
        this.listener = clickListener;
    }

    public BottomSelectPriceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_price);
        // 设置dialog透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.AnimBottom);
        //设置dialog宽度及其位置（下）
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = (float) 0.5;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        tvSure = findViewById(R.id.tv_sure);
        etMin = findViewById(R.id.et_min_price);
        etMax = findViewById(R.id.et_max_price);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the confirm tap does nothing, not even dismiss.
                if (listener!=null){
                    // Values go out as raw trimmed text and may be empty; no numeric check or
                    // min-to-max ordering is done here.
                    listener.onClickSure(etMin.getText().toString().trim(),etMax.getText().toString().trim());
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // The keyboard is requested for etMin before the window is shown.
        CommonUtils.showSoftInput(etMin,getContext());
        super.show();
    }

    @Override
    public void dismiss() {
        // Both fields are handled because either one may hold focus when the dialog closes.
        CommonUtils.hideSoftInput(etMin,getContext());
        CommonUtils.hideSoftInput(etMax,getContext());
        super.dismiss();
    }

    public interface IClickListener {
        void onClickSure(String min,String max);
    }

}
