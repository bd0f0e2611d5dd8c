/*
 * Shows one quiz question per page of a ViewPager, taken from a list of topic entities, with two
 * answer options and a previous-question button on each page. instantiateItem inflates and fills a
 * page. Its click handlers pass the page position to the single listener registered through
 * setOnClickListener. The inflated view itself is the page key, and isViewFromObject and
 * destroyItem rely on that.
 */
package com.rallavik.app.main.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import com.rallavik.app.main.R
import com.rallavik.app.main.entity.TestTopicEntity

class TestPagerAdapter(val context: Context, val testTopicList: ArrayList<TestTopicEntity.DataBean>) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Matches by equality with the key, which works because instantiateItem returns the
        // inflated view itself as that key.
        return view == `object`
    }

    override fun getCount(): Int {
        return testTopicList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //将布局文件转化为View对象添加到容器中
        val view = LayoutInflater.from(context).inflate(R.layout.item_test_answer, container, false)
        val tvNumProgress = view.findViewById<TextView>(R.id.tv_test_answer_num)
        val tvQuestionContent = view.findViewById<TextView>(R.id.tv_test_question_content)
        // The button found at this id is the one used as the previous-question control on every
        // page.
        val btnPreviousQuestion = view.findViewById<Button>(R.id.btn_test_next_question)
        val rbTestOptionA = view.findViewById<RadioButton>(R.id.rb_a)
        val rbTestOptionB = view.findViewById<RadioButton>(R.id.rb_b)
        // Position is zero-based, so the first of ten topics shows "1/10".
        tvNumProgress.text = "${position + 1}/${testTopicList.size}"
        tvQuestionContent.text = testTopicList[position].title
        rbTestOptionA.text = testTopicList[position].answer_a
        rbTestOptionB.text = testTopicList[position].answer_b
        //如果是第一道题
        if (position == 0) {
            btnPreviousQuestion.visibility = View.GONE
        } else {
            //其他题都默认显示上一题按钮
            btnPreviousQuestion.visibility = View.VISIBLE
        }

        //上一题点击事件
        btnPreviousQuestion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener field is read when the click happens, not when the page is built,
                // so a listener set after pages exist still gets clicks; with none set the click
                // does nothing.
                mOnClickListener?.apply { lastClickListener(position) }
            }
        })
        //RadioButton选项点击事件
        rbTestOptionA.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each handler captures its own page position, so the listener learns both which
                // question was answered and whether A or B was chosen.
                mOnClickListener?.run { selectClick(position, SelectOption.A) }
            }
        })
        rbTestOptionB.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mOnClickListener?.run { selectClick(position, SelectOption.B) }
            }
        })
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        // The key is the view that instantiateItem added, so casting it back lets the container
        // remove exactly that page.
        container.removeView(`object` as View?)
    }

    interface IOnClickListener {
        fun selectClick(position: Int, option: SelectOption)
        fun lastClickListener(position: Int)
    }

    /**
     * 监听器
     */
    private var mOnClickListener: IOnClickListener? = null

    fun setOnClickListener(listener: IOnClickListener) {
        mOnClickListener = listener
    }

    /**
     * 选项列定义
     */
    enum class SelectOption {
        A, B
    }


}
