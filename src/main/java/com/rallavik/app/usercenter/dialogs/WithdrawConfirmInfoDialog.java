/*
 * Confirmation popup for a withdrawal that lists the payee details, the amount, the handling fee
 * and the net amount received. isAlipay chooses which details stay visible: only the Alipay
 * account, or the bank name, account and address. The constructor fills every view and shows the
 * dialog at once. The confirm callback must be registered through setOnConfirmClickListener before
 * the user taps confirm.
 */
package com.rallavik.app.usercenter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallavik.app.usercenter.R;

public class WithdrawConfirmInfoDialog extends Dialog {
    private IConfirmClickListener confirmClickListener;

    public WithdrawConfirmInfoDialog(Context context, boolean isAlipay, String name, String alipayAccount, String bankName, String bankAccount, String bankAddress, String withMoney, String handingFee) {
        super(context);
        setContentView(R.layout.dialog_withdraw);
        // 设置dialog透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.tip_dialog_anim);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = (float) 0.5;
        getWindow().setAttributes(layoutParams);
        setCancelable(true);
        TextView tvName = findViewById(R.id.tvName);
        TextView tvPayAccount = findViewById(R.id.tvPayAccount);
        TextView tvBankName = findViewById(R.id.tvBankName);
        TextView tvBankAccount = findViewById(R.id.tvBankAccount);
        TextView tvBankAddress = findViewById(R.id.tvBankAddress);
        TextView tvWithdrawMoney = findViewById(R.id.tvWithdrawMoney);
        TextView tvHandingFee = findViewById(R.id.tvHandingFee);
        TextView tvGetMoney = findViewById(R.id.tvGetMoney);
        // Only visibility depends on isAlipay; every text below is still set, including those in
        // hidden rows.
        if (isAlipay) {
            tvBankName.setVisibility(View.GONE);
            tvBankAccount.setVisibility(View.GONE);
            tvBankAddress.setVisibility(View.GONE);
        } else {
            tvPayAccount.setVisibility(View.GONE);
        }
        tvName.setText("姓名：" + name);
        tvPayAccount.setText("支付宝账号：" + alipayAccount);
        tvBankName.setText("开户行：" + bankName);
        tvBankAccount.setText("银行账户：" + bankAccount);
        tvBankAddress.setText("开户行地址：" + bankAddress);
        tvWithdrawMoney.setText(withMoney);
        tvHandingFee.setText(handingFee);
        // The net amount is the withdrawal minus the fee as floats, e.g. "100" and "2" give
        // "98.0". Both strings must parse as numbers, or parseFloat throws NumberFormatException
        // while the dialog is being built.
        tvGetMoney.setText("" + (Float.parseFloat(withMoney) - Float.parseFloat(handingFee)));
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs; the listener is called without a
                // null check, so it must already be set.
                dismiss();
                confirmClickListener.confirmClick();
            }
        });
        show();
    }

    public void setOnConfirmClickListener(IConfirmClickListener iConfirmClickListener) {
        confirmClickListener = iConfirmClickListener;
    }

    public interface IConfirmClickListener {
        void confirmClick();
    }
}
