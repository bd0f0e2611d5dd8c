/*
 * Shows the outcome of a personality test passed in through an intent: a title, a description and
 * a four-column grid of symbol items. Callers launch it through the companion's startActivity,
 * which puts the result bean under TEST_RESULT. initView reads the bean back, fills the views, and
 * wires the back and test-again buttons; the latter asks for confirmation before it opens the test
 * selection screen.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.MBTITestResultAdapter
import com.rallavik.app.main.entity.MBTITestResultBean

class MBTITestResultActivity : BaseActivity() {

    companion object {
        val TEST_RESULT = "test_result"

        /**
         * This is the only place shown that supplies the extra that initView later casts, so the
         * screen should be opened through here.
         */
        fun startActivity(context: Context, result: MBTITestResultBean) {
            val intent = Intent(context, MBTITestResultActivity::class.java)
            intent.putExtra(TEST_RESULT, result)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_nature_test_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        val toolbarTestResult = findViewById<MyToolBar>(R.id.toolbar_test_result)
        toolbarTestResult.ivBack.setOnClickListener { finish() }
        val btnTestAgain = findViewById<Button>(R.id.btn_test_again)
        btnTestAgain.setOnClickListener {
            againTest()
        }
        // The cast below fails and the screen crashes if the extra is absent or is not a
        // MBTITestResultBean.
        val natureResult = intent.getSerializableExtra(TEST_RESULT)
        setMbtiTestResultData(natureResult as MBTITestResultBean)
    }

    private fun setMbtiTestResultData(mbtiResultData: MBTITestResultBean) {
        val rcTestResult = findViewById<RecyclerView>(R.id.rc_test_result).apply {
            // Four symbol items per row.
            layoutManager = GridLayoutManager(this@MBTITestResultActivity, 4)
        }
        val list = arrayListOf<MBTITestResultBean.SymbolBean>()
        val mAdapter = MBTITestResultAdapter(list)
        findViewById<TextView>(R.id.tv_test_result_title).text = mbtiResultData.result.key
        findViewById<TextView>(R.id.tv_test_result_desc).text = mbtiResultData.result.desc
        // The list handed to the adapter is filled before the adapter is set on the RecyclerView.
        list.addAll(mbtiResultData.symbol)
        rcTestResult.adapter = mAdapter
    }

    private fun againTest() {
        // The negative button only closes the dialog. The positive one opens
        // NatureTestSelectActivity without finishing this screen, so it stays on the back stack.
        MaterialDialog.Builder(this)
                .content("重新测试将会清空现有的测试结果")
                .contentColor(ContextCompat.getColor(this, R.color.balck))
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(this, R.color.balck))
                .onNegative { dialog, which ->
                    dialog.dismiss()
                }
                .positiveText("确定")
                .positiveColor(ContextCompat.getColor(this, R.color.color_FF6A53))
                .onPositive { dialog, which ->
                    NatureTestSelectActivity.startActivity(this)
                }
                .show()
    }

}
