/*
 * Shows a college list that can be narrowed by four filter tabs and is loaded page by page through
 * UniversityLibPresenter, which this activity serves as the GaoKaoContract.IUniversityLibView.
 * initView sets up the RecyclerView and its listeners, then starts loading with the filter data.
 * Each tab builds its SelectPopup on the first tap and reuses it afterwards, and every choice is
 * handed to the presenter. The view callbacks below switch the status view between loading,
 * content and error, clear the list or append pages to it, and set the tab labels.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.UniversityLibAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.presenter.UniversityLibPresenter
import com.rallavik.app.main.view.dialog.SelectPopup
import kotlinx.android.synthetic.main.activity_university_library.*
import razerdp.basepopup.BasePopupWindow

class UniversityLibraryActivity : BaseMvpActivity<UniversityLibPresenter>(),GaoKaoContract.IUniversityLibView{
    /**
     * The base class and this activity both use the same lazily created presenter.
     */
    override fun createPresenter() = libPresenter
    private val libPresenter by lazy { UniversityLibPresenter() }
    private val libData = arrayListOf<CollegeBean>()
    /**
     * libData is given to the adapter as its initial backing list.
     */
    private val libAdapter = UniversityLibAdapter(libData)
    override fun setLayoutId() = R.layout.activity_university_library
    private var isRefresh = false
    override fun initView(savedInstanceState: Bundle?) {
        toolbar.getIvBack().setOnClickListener { finish() }
        rc_university_lib.layoutManager = LinearLayoutManager(this)
        rc_university_lib.adapter = libAdapter
        libAdapter.emptyView = createEmptyView(rc_university_lib)
        listener()
        // Loading begins with the filter data, and the status view's retry repeats this same call.
        libPresenter.getCollegeFilterData()
    }
    /**
     * Each popup stays null until its tab is first tapped and is then kept, so its marked position
     * survives later openings.
     */
    private var areaPopup:SelectPopup ? = null
    private var attrPopup:SelectPopup ? = null
    private var naturePopup:SelectPopup ? = null
    private var categoryPopup:SelectPopup ? = null
    private fun listener(){
        toolbar.getIvRight().setOnClickListener {
            SearchActivity.startActivity(this, "SEARCH_NORMAL_COLLEGE")
        }
        tv_lib_area.setOnClickListener {
            if(areaPopup==null){
                // The area entries are read from the presenter only here, so later changes to that
                // data never reach an already built popup.
                areaPopup = SelectPopup(this,libPresenter.getAreaFilterData())
                areaPopup!!.setAlignBackground(true)
                // Whatever closes the popup, the tab loses its highlight here.
                areaPopup!!.setOnDismissListener(object :BasePopupWindow.OnDismissListener(){
                    override fun onDismiss() {
                        tv_lib_area.setSelectState(false)
                    }
                })
                areaPopup!!.setOnItemClickListener(object :SelectPopup.IOnItemClickListener{
                    override fun onItemClick(position: Int) {
                        // The area tab's text is not set here; it arrives through
                        // setSelectProvinceText.
                        areaPopup!!.dismiss()
                        libPresenter.setSelectArea(position)
                        areaPopup!!.setPopupSelectPosition(position)
                    }

                })
            }
            // This guard stops a second tap from showing the popup again while it is open.
            if(!areaPopup!!.isShowing){
                areaPopup!!.showPopupWindow(view_select)
                tv_lib_area.setSelectState(true)
            }

        }
        tv_lib_attr.setOnClickListener {
            if(attrPopup==null){
                // Unlike the other three filters, this list is fixed here, and the chosen entry's
                // id, not its position, goes to the presenter; picking position 2 sends "2" and
                // puts that entry's name on the tab.
                val schoolAttr = arrayListOf(
                        DirBean().apply {
                            id = ""
                            name = "全部"
                        },
                        DirBean().apply {
                            id = "1"
                            name = "本科"
                        },
                        DirBean().apply {
                            id = "2"
                            name = "专科"
                        })
                attrPopup = SelectPopup(this,schoolAttr)
                attrPopup!!.setAlignBackground(true)
                attrPopup!!.setOnDismissListener(object :BasePopupWindow.OnDismissListener(){
                    override fun onDismiss() {
                        tv_lib_attr.setSelectState(false)
                    }
                })
                attrPopup!!.setOnItemClickListener(object :SelectPopup.IOnItemClickListener{
                    override fun onItemClick(position: Int) {
                        attrPopup!!.dismiss()
                        libPresenter.setSelectAttr(schoolAttr[position].id)
                        tv_lib_attr.setCenterTextString(schoolAttr[position].name)
                        attrPopup!!.setPopupSelectPosition(position)
                    }

                })
            }
            if(!attrPopup!!.isShowing){
                attrPopup!!.showPopupWindow(view_select)
                tv_lib_attr.setSelectState(true)
            }

        }
        tv_lib_nature.setOnClickListener {
            if(naturePopup==null){
                // The nature entries are fetched once, when the popup is built.
                naturePopup = SelectPopup(this,libPresenter.getNatureFilterData())
                naturePopup!!.setAlignBackground(true)
                naturePopup!!.setOnDismissListener(object :BasePopupWindow.OnDismissListener(){
                    override fun onDismiss() {
                        tv_lib_nature.setSelectState(false)
                    }
                })
                naturePopup!!.setOnItemClickListener(object :SelectPopup.IOnItemClickListener{
                    override fun onItemClick(position: Int) {
                        naturePopup!!.dismiss()
                        // Only the position is sent; the tab label comes back through
                        // setSelectNatureText.
                        libPresenter.setSelectNature(position)
                        naturePopup!!.setPopupSelectPosition(position)
                    }

                })
            }
            if(!naturePopup!!.isShowing){
                naturePopup!!.showPopupWindow(view_select)
                tv_lib_nature.setSelectState(true)
            }

        }
        tv_lib_category.setOnClickListener {
            if(categoryPopup==null){
                categoryPopup = SelectPopup(this,libPresenter.getCategoryFilterData())
                categoryPopup!!.setAlignBackground(true)
                categoryPopup!!.setOnDismissListener(object :BasePopupWindow.OnDismissListener(){
                    override fun onDismiss() {
                        tv_lib_category.setSelectState(false)
                    }
                })
                categoryPopup!!.setOnItemClickListener(object :SelectPopup.IOnItemClickListener{
                    override fun onItemClick(position: Int) {
                        categoryPopup!!.dismiss()
                        // Only the position is sent; the tab label comes back through
                        // setSelectCategoryText.
                        libPresenter.setSelectCategory(position)
                        categoryPopup!!.setPopupSelectPosition(position)
                    }

                })
            }
            if(!categoryPopup!!.isShowing){
                categoryPopup!!.showPopupWindow(view_select)
                tv_lib_category.setSelectState(true)
            }

        }
        libAdapter.setOnItemClickListener { _, _, position ->
            UniversityDetailActivity.startActivity(
                    this,(libAdapter.data[position] as CollegeBean).id)
        }
        libAdapter.setOnLoadMoreListener({
            // Each load-more request asks the presenter for the next page with false; rows come
            // back through setUniversityLibList.
            libPresenter.getCollegeLibData(false)
        }, rc_university_lib)
        status_view.setOnRetryClickListener{
            libPresenter.getCollegeFilterData()
        }
    }

    override fun showLoadingView() {
        status_view.showLoading()
    }

    override fun hideLoadingView() {
        // showContent is skipped when the content is already visible.
        if(status_view.viewStatus != MultipleStatusView.STATUS_CONTENT)
            status_view.showContent()
    }

    /**
     * A failure to load the filters shows the full-screen error, whose retry starts again from the
     * filter data.
     */
    override fun setCollegeFilterFailView() {
        status_view.showError()
    }

    override fun setLoadCollegeListFail() {
        status_view.showError()
    }

    override fun setLoadMoreFail() {
        // A failed next page only marks the adapter's load-more footer, so the rows already shown
        // stay in place.
        libAdapter.loadMoreFail()
    }

    override fun setSelectCategoryText(categoryText: String) {
        tv_lib_category.setCenterTextString(categoryText)
    }

    override fun setSelectNatureText(natureText: String) {
        tv_lib_nature.setCenterTextString(natureText)
    }

    override fun setSelectProvinceText(provinceName: String) {
        tv_lib_area.setCenterTextString(provinceName)
        
    }

    /**
     * The backing list is cleared and the adapter is notified at once; the next
     * setUniversityLibList's addData then shows the new rows.
     */
    override fun clearData() {
        libAdapter.data.clear()
        libAdapter.notifyDataSetChanged()
    }

    override fun setUniversityLibList(data: List<CollegeBean>) {
        // Content is shown before the rows are appended, so the page replaces any loading or error
        // screen.
        status_view.showContent()
        libAdapter.addData(data)
        // Any fling still running is stopped once new rows are appended.
        rc_university_lib.stopScroll()
        // A page of fewer than 8 rows is treated as the last one: 5 rows calls loadMoreEnd, while
        // 8 or more calls loadMoreComplete and allows another request, so a final page of exactly
        // 8 leads to one more request.
        if(data.size<8){
            libAdapter.loadMoreEnd()
        }else{
            libAdapter.loadMoreComplete()
        }
    }

    companion object {
        /**
         * Opens the screen with no extras, so it always starts with no filters chosen.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, UniversityLibraryActivity::class.java))
        }
    }

}
