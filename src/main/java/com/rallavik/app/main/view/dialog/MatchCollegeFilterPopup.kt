/*
 * Shows a drop-down multi-select list of DirBean entries, laid out as a four-column grid or as a
 * divided vertical list depending on isGrid. The popup and its adapter share one filterList, so
 * row taps and Reset change isSelect on those same beans and then only redraw. Callers fill the
 * list through setData and learn of confirmation through the no-argument callback from
 * setOnCompleteClickListener, so they must read the selection from the beans themselves.
 */
package com.rallavik.app.main.view.dialog

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.rallavik.app.common.widget.CustomDecoration
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.PopupProvinceFilterAdapter
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.widget.MyGridSpacingItemDecoration

import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils

class MatchCollegeFilterPopup(context: Context, isGrid: Boolean = false) :
    BasePopupWindow(context) {
    /**
     * Handed to the adapter as its data list, so isSelect changes made here appear once the
     * adapter is notified.
     */
    private val filterList: ArrayList<DirBean> by lazy {
        ArrayList<DirBean>()
    }
    private val provinceAdapter: PopupProvinceFilterAdapter by lazy {
        PopupProvinceFilterAdapter(if (isGrid) R.layout.item_popup_province_filter else R.layout.item_popup_select, filterList, isGrid)
    }
    private lateinit var rcProvince: RecyclerView
    private lateinit var tvReset: TextView
    private lateinit var tvComplete: TextView
    private lateinit var onCompleteClickListener: () -> Unit

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_match_college)
        rcProvince = view.findViewById(R.id.rcFilter)
        tvReset = view.findViewById(R.id.tvReset)
        tvComplete = view.findViewById(R.id.tvComplete)
        return view
    }

    /**
     * Reads views that only onCreateContentView assigns, so it depends on that method having run
     * first; otherwise the lateinit reads throw.
     */
    init {
        setMaxHeight(context.resources.getDimensionPixelSize(R.dimen.qb_px_300))
        if (isGrid) {
            rcProvince.layoutManager = GridLayoutManager(context, 4)
            rcProvince.addItemDecoration(MyGridSpacingItemDecoration(4, 24, true, 0))
        } else {
            rcProvince.layoutManager = LinearLayoutManager(context)
            rcProvince.addItemDecoration(
                CustomDecoration(
                    context,
                    RecyclerView.VERTICAL,
                    R.drawable.divider_vertical_score_line,
                    0
                )
            )
        }
        rcProvince.adapter = provinceAdapter
        provinceAdapter.setOnItemClickListener { _, _, i ->
            filterList[i].isSelect = !filterList[i].isSelect
            provinceAdapter.notifyItemChanged(i)
        }
        tvReset.setOnClickListener {
            for (bean in filterList) {
                bean.isSelect = false
            }
            provinceAdapter.notifyDataSetChanged()
        }
        tvComplete.setOnClickListener {
            // Confirming before any callback is registered does nothing instead of throwing on the
            // unset lateinit.
            if (::onCompleteClickListener.isInitialized) {
                onCompleteClickListener.invoke()
            }
        }
    }

    fun setData(data: List<DirBean>) {
        // Old items are dropped before the new ones are appended, so repeated calls replace the
        // list instead of growing it.
        if (filterList.isNotEmpty()) {
            filterList.clear()
            provinceAdapter.notifyDataSetChanged()
        }
        provinceAdapter.addData(data)
    }

    override fun onCreateShowAnimation(): Animation {
        return SimpleAnimationUtils.getTranslateVerticalAnimation(-1f, 0f, 200)
    }

    fun setOnCompleteClickListener(onCompleteClickListener: () -> Unit) {
        this.onCompleteClickListener = onCompleteClickListener
    }
}
