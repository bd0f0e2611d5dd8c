/*
 * Popup announcing a successful sign-in and the points earned. The constructor sets up a
 * transparent, half-dimmed window, writes the message with the given point count, wires the close
 * icon to dismiss and shows the dialog at once.
 */
package com.rallavik.app.usercenter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallavik.app.usercenter.R;

public class SignSuccessDialog extends Dialog {
    public SignSuccessDialog(Context context, int point) {
        super(context);
        setContentView(R.layout.dialog_sign_success);
        // 设置dialog透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.tip_dialog_anim);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = (float) 0.5;
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        TextView tvSign = findViewById(R.id.tvSign);
        // The point value is spliced into the middle of the message, e.g. a point of 5 puts "5"
        // just before the closing word for points.
        tvSign.setText("签到成功，恭喜您获得" + point + "积分");
        findViewById(R.id.ivDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Shown from the constructor, so callers need no separate show call.
        show();
    }
}
