/*
 * Lets the user ask for a cash withdrawal to Alipay or to a bank account. initView first loads the
 * withdrawal settings, which fill in the balance, the limit and the fee label, and keeps them in
 * withdrawConfig. The button handler then reads that config to pick the fee rate, checks the
 * inputs and shows WithdrawConfirmInfoDialog. Confirming the dialog calls withdraw, which posts
 * the form and, on success, replaces this screen with WithdrawSuccessActivity.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.usercenter.WithdrawEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.dialogs.WithdrawConfirmInfoDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_withdraw.*

import org.jetbrains.anko.startActivity

class WithdrawActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity<WithdrawActivity>()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    /**
     * Assigned only in the success callback of getWithdrawInfo. As a lateinit property it must be
     * set before the withdraw button handler reads partner_role, or that read throws.
     */
    private lateinit var withdrawConfig: WithdrawEntity.DataBean
    override fun initView(savedInstanceState: Bundle?) {
        getWithdrawInfo()
        listener()
    }

    private fun listener() {
        toolbar.ivBack.setOnClickListener { finish() }
        btnWithdraw.setOnClickListener {
            val inputMoney = etWithdrawMoney.textEx
            val aliName = etPayName.text.toString()
            val aliAccount = etPayAccount.text.toString()
            val bankName = etBankName.text.toString()
            val bankAccount = etBankAccount.text.toString()
            val bankAddress = etBankAddress.text.toString()
            // Must match the percentages that getWithdrawInfo shows: "platinum" is 12%, "gold" is
            // 15% and any other role is 8%. For an amount of 100 with role "gold", the dialog gets
            // a fee of about 15, computed as a Double from the Float amount.
            val feeRate =
                when (withdrawConfig.partner_role) {
                    "platinum" -> 0.12
                    "gold" -> 0.15
                    else -> 0.08
                }
            // An empty amount stops here with a toast asking for it. No other check on the amount
            // is made before the dialog opens.
            if (inputMoney.isNotEmpty()) {
                // Alipay is tried first, so when both Alipay fields are filled it wins even if the
                // bank fields are filled too.
                if (aliName.isNotEmpty() && aliAccount.isNotEmpty()) {

                    WithdrawConfirmInfoDialog(
                        this,
                        true,
                        aliName,
                        aliAccount,
                        "",
                        "",
                        "",
                        inputMoney,
                        (inputMoney.toFloat() * feeRate).toString()
                    ).apply {
                        setOnConfirmClickListener(object : WithdrawConfirmInfoDialog.IConfirmClickListener {
                            override fun confirmClick() {
                                // Positional arguments follow the parameter order of withdraw,
                                // where aliAccount comes before aliName.
                                withdraw(inputMoney, "ali", aliAccount, aliName)
                            }

                        })
                        show()
                    }
                } else if (aliName.isNotBlank() && bankName.isNotEmpty() && bankAccount.isNotEmpty() && bankAddress.isNotEmpty()) {
                    WithdrawConfirmInfoDialog(
                        this,
                        false,
                        aliName,
                        "",
                        bankName,
                        bankAccount,
                        bankAddress,
                        inputMoney,
                        (inputMoney.toFloat() * feeRate).toString()
                    ).apply {
                        setOnConfirmClickListener(object : WithdrawConfirmInfoDialog.IConfirmClickListener {
                            override fun confirmClick() {
                                withdraw(
                                    inputMoney,
                                    "bank",
                                    aliName = aliName,
                                    bankName = bankName,
                                    bankAccount = bankAccount,
                                    bankAddress = bankAddress
                                )
                            }

                        })
                        show()
                    }
                } else {
                    // Reached when neither a full Alipay pair nor a full set of bank fields was
                    // entered.
                    CommonUtils.toast(this, "请输入支付宝信息或者银行信息")
                }
            } else {
                CommonUtils.toast(this, "请输入金额")
            }
        }
    }

    private fun getWithdrawInfo() {
        statusView.showLoading()
        RetrofitHelper.getUserCenterApi()
            .getWithdrawInfo()
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    statusView.showContent()
                    withdrawConfig = it.data
                    tvAccountBalance.text = it.data.coins
                    tvCanWithdrawMoney.text = it.data.amount_limit.toString()

                    // Uses the same role mapping as feeRate in the button handler, so both must be
                    // changed together.
                    when (it.data.partner_role) {
                        "gold" -> {
                            tvHandingFee.text = "手续费:15%"
                        }
                        "platinum" -> {
                            tvHandingFee.text = "手续费:12%"
                        }
                        else -> {
                            tvHandingFee.text = "手续费:8%"
                        }
                    }
                },
                {
                    statusView.showError()
                    CommonUtils.toast(this, it.message)
                }
            )
    }

    /**
     * Builds the form fields for the chosen account type and posts them. accountType is "ali" or
     * "bank" as passed by the two confirm listeners, and any parameter not passed keeps its empty
     * default.
     */
    private fun withdraw(
        amount: String,
        accountType: String,
        aliAccount: String = "",
        aliName: String = "",
        bankName: String = "",
        bankAccount: String = "",
        bankAddress: String = ""
    ) {
        val paramMap = HashMap<String, String>().apply {
            put("amount", amount)
            put("account_type", accountType)
            // Both paths send the name; the Alipay path adds only its account_no.
            put("name", aliName)
            // account_no holds the Alipay account for "ali" and the bank account number otherwise,
            // so account_type is the only field that marks which kind of number it is.
            if (accountType == "ali") {
                put("account_no", aliAccount)
            } else {
                put("account_bank", bankName)
                put("account_no", bankAccount)
                put("account_address", bankAddress)
            }
        }

        // The loading indicator opened here is closed by hideLoading in both the success and the
        // error callback.
        showLoading()
        RetrofitHelper.getUserCenterApi()
            .withdraw(paramMap)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    hideLoading()
                    CommonUtils.toast(this, "提现成功")
                    // After success the confirmation screen opens in place of this one; on failure
                    // it stays open with the entered values so the user can try again.
                    WithdrawSuccessActivity.start(this)
                    finish()
                },
                {
                    hideLoading()
                    CommonUtils.toast(this, it.message)
                }
            )
    }
}
