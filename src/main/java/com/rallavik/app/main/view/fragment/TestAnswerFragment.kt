/*
 * Inflates a fixed layout with no data or logic, and newInstance only attaches an empty arguments
 * Bundle.
 */
package com.rallavik.app.main.view.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rallavik.app.main.R

/**
 * 暂无用
 */
@Deprecated("暂无用")
class TestAnswerFragment : Fragment() {


    companion object {
        fun newInstance() =
            TestAnswerFragment().apply {
                arguments = Bundle()
            }
    }

    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_test_answer, container, false)
    }

}
