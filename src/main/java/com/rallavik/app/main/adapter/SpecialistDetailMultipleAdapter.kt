/*
 * Lays out one specialist's detail page as five fixed rows: intro, case, service, statement and
 * evaluations. Each row is backed by its own holder and layout. The first four rows render HTML
 * fields of the single SpecialistBean in RichTextWebViews, and the service row also lists service
 * areas as tags. The last row hosts a nested list driven by mEvaluateAdapter. The caller fills
 * that list through getEvaluateAdapter and receives load-more requests through the listener set
 * with setOnLoadMoreListener.
 */
package com.rallavik.app.main.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.widget.CustomFlexLayout
import com.rallavik.app.common.widget.RichTextWebView
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.EvaluateBean
import com.rallavik.app.main.utils.TagUtils

class SpecialistDetailMultipleAdapter(
    val context: Context,
    val data: SpecialistBean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The row count is fixed at five regardless of data, so every section appears even when its
     * field is empty.
     */
    private val TOTAL_ITEM_TYPE = 5

    private val type_case = 1

    private val type_service = 2

    private val type_statement = 3

    /**
     * Value 0 is the view type for position 0; the five type values 0 to 4 are all distinct, which
     * onCreateViewHolder relies on to choose a layout.
     */
    private var type_intro = 0

    private val type_evaluate = 4

    /**
     * Backing list for the nested evaluation list; it starts empty and is filled only through the
     * adapter returned by getEvaluateAdapter.
     */
    private val mEvaluateList = arrayListOf<EvaluateBean>()

    private var mEvaluateAdapter = SpecialistEvaluateAdapter(mEvaluateList)

    override fun getItemCount(): Int = TOTAL_ITEM_TYPE

    interface ILoadMoreListener {
        fun loadMore()
    }

    /**
     * Null until setOnLoadMoreListener is called; load-more requests that arrive before then are
     * dropped by the safe call below.
     */
    private var loadMoreListener: ILoadMoreListener? = null

    /**
     * Maps position to type one-to-one. For example, position 3 gives type_statement (3), which
     * inflates layout_specialist_statement into a StatmentHolder, and binding then shows
     * data.disclaimer.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                type_intro
            }
            1 -> {
                type_case
            }
            2 -> {
                type_service
            }
            3 -> {
                type_statement
            }
            4 -> {
                type_evaluate
            }
            else -> {
                // Not reached while getItemCount returns 5, because positions stay within 0 to 4.
                super.getItemViewType(position)
            }

        }
    }

    inner class IntroHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mWebIntro: RichTextWebView = itemView.findViewById(R.id.web_specialist_intro_content)
    }

    inner class CaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mWebCase: RichTextWebView = itemView.findViewById(R.id.web_specialist_case)
    }

    inner class ServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mWebService: RichTextWebView = itemView.findViewById(R.id.web_specialist_service)
        val mFlexServiceProvinceTag =
            itemView.findViewById<CustomFlexLayout>(R.id.flex_specialist_service_province_tag)
    }

    inner class StatmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mWebStatement: RichTextWebView =
            itemView.findViewById(R.id.web_specialist_statement_content)
    }

    inner class EvaluateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rcEvaluate =
            itemView.findViewById<RecyclerView>(R.id.item_rc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == type_intro) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_specialist_intro, parent, false)
            return IntroHolder(view)
        } else if (viewType == type_case) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_case_intro, parent, false)
            return CaseHolder(view)
        } else if (viewType == type_service) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_specialist_service, parent, false)
            return ServiceHolder(view)
        } else if (viewType == type_statement) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_specialist_statement, parent, false)
            return StatmentHolder(view)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_recyclerview, parent, false)
            return EvaluateHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            //简介
            is IntroHolder -> {
                viewHolder.mWebIntro.setWebText(data.description)
            }
            // case
            is CaseHolder -> {
                viewHolder.mWebCase.setWebText(data.case_desc)
            }
            //服务
            is ServiceHolder -> {
                viewHolder.mWebService.setWebText(data.service)
                // Tags from an earlier bind of this holder are removed first so service areas are
                // not added twice.
                viewHolder.mFlexServiceProvinceTag.removeAllViews()

                // service_areas is copied into a new list before iterating; each entry becomes one
                // tag sized with qb_px_15 and styled with the single-tag color.
                val service_areas = mutableListOf<String>()
                service_areas.addAll(data.service_areas)
                service_areas.forEachIndexed { index, item ->
                    val singleTextTag = TagUtils.createTagTextView(context, R.dimen.qb_px_15)
                    singleTextTag.text = item
                    TagUtils.setSingleTextTagColor(context, singleTextTag)
                    viewHolder.mFlexServiceProvinceTag.addView(singleTextTag)
                }
            }
            //声明
            is StatmentHolder -> {
                viewHolder.mWebStatement.setWebText(data.disclaimer)
            }
            //评价
            is EvaluateHolder -> {
                // Each bind of the evaluation row sets up the nested list again: it gets a layout
                // manager, it is attached to mEvaluateAdapter, the empty and header views are
                // replaced, and the load-more hook is registered on it.
                viewHolder.rcEvaluate.layoutManager = LinearLayoutManager(context)
                viewHolder.rcEvaluate.adapter = mEvaluateAdapter
                mEvaluateAdapter.setEmptyView(
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.empty_custom_view,
                            viewHolder.rcEvaluate,
                            false
                        )
                )
                // The header is inflated from layout_specialist_evaluate and sits above the
                // evaluation items inside the nested list.
                mEvaluateAdapter.setHeaderView(
                    LayoutInflater.from(context).inflate(
                        R.layout.layout_specialist_evaluate,
                        viewHolder.rcEvaluate,
                        false
                    )
                )
                // With this flag the header stays visible while the empty view is shown, so the
                // section title remains when there are no evaluations.
                mEvaluateAdapter.setHeaderAndEmpty(true)
                mEvaluateAdapter.setOnLoadMoreListener(object :
                    BaseQuickAdapter.RequestLoadMoreListener {
                    // Forwards the nested list's load-more event to the outer listener so the
                    // caller can fetch the next page and append it through getEvaluateAdapter.
                    override fun onLoadMoreRequested() {
                        loadMoreListener?.loadMore()
                    }
                }, viewHolder.rcEvaluate)
            }
        }
    }

    /**
     * Callers use this to add or replace evaluations and to end a load-more cycle, since this
     * adapter holds no evaluation data of its own beyond mEvaluateList.
     */
    fun getEvaluateAdapter(): SpecialistEvaluateAdapter {
        return mEvaluateAdapter
    }

    fun setOnLoadMoreListener(listener: ILoadMoreListener) {
        loadMoreListener = listener
    }

}
