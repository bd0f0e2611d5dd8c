/*
 * Shows colleges as logo markers on an AMap map, with a bottom-sheet list, a search box and a
 * province picker, all backed by SearchUniversityPresenter. The presenter pushes results in
 * through the view callbacks: each page is added to the adapter and drawn as markers, and a marker
 * tap fills the info card and recentres the map. The activity opens in one of two modes set by an
 * intent extra, either from the user's location or for a single passed-in college. The MapView
 * must be created in initView and then receive each lifecycle call the activity gets.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.dialogs.MapTipDialog
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.MapUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.SearchUniversityAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.presenter.SearchUniversityPresenter
import com.rallavik.app.main.utils.TagUtils
import kotlinx.android.synthetic.main.activity_search_university.*

class SearchUniversityActivity : BaseMvpActivity<SearchUniversityPresenter>(), GaoKaoContract.SearchUniversityView {
    // Intent keys and the two entry modes; home_in is the default when IN_TYPE is absent.
    companion object {
        const val IN_TYPE = "IN_TYPE"
        const val home_in = 0
        const val detail_in = 1
        const val COLLEGE_DATA = "COLLEGE_DATA"

        fun startActivity(context: Context) {
            val intent = Intent(context, SearchUniversityActivity::class.java)
            intent.putExtra(IN_TYPE, home_in)
            context.startActivity(intent)
        }

        /**
         * The college travels as a serializable extra, and initView casts it back to CollegeBean
         * only in detail mode.
         */
        fun startActivity(context: Context, collegeBean: CollegeBean) {
            val intent = Intent(context, SearchUniversityActivity::class.java)
            intent.putExtra(COLLEGE_DATA, collegeBean)
            intent.putExtra(IN_TYPE, detail_in)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_search_university

    // Lazy so that createPresenter and the rest of the activity share one presenter instance.
    private val searchPresenter by lazy { SearchUniversityPresenter() }
    override fun createPresenter(): SearchUniversityPresenter = searchPresenter

    private val universityList = ArrayList<CollegeBean>()
    // The adapter is built on universityList, and later code reads and clears it through
    // universityAdapter.data.
    private val universityAdapter = SearchUniversityAdapter(universityList)

    // The MapView's onCreate has to run before getMap, or the map cannot be used; aMap is fetched
    // once and kept.
    override fun initView(savedInstanceState: Bundle?) {
        val inType = intent.getIntExtra(IN_TYPE, home_in)
        map_search?.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = map_search.getMap()
            aMap!!.uiSettings.isZoomControlsEnabled = false
        }
        initMap()
        rc_university_list.setLayoutManager(LinearLayoutManager(this))
        rc_university_list.setAdapter(universityAdapter)
        universityAdapter.setEmptyView(createEmptyView(rc_university_list))
        // A peek height of zero plus hideable means the list sheet is hidden until tv_switch_list
        // expands it.
        bottomSheetBehavior = BottomSheetBehavior.from(rc_university_list)
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.isHideable = true

        listener()
        if (inType == detail_in) {
            val collegeBean = intent.getSerializableExtra(COLLEGE_DATA) as CollegeBean
            // Detail mode still loads provinces, but with an empty name, and draws only the passed
            // college with its card already open.
            searchPresenter.setIsDetailType(true)
            searchPresenter.requestProvinceList("")
            setMakerInMap(collegeBean)
            ll_school_info.visibility = View.VISIBLE
            setBottomMarkerInfo(collegeBean)
        } else {
            searchPresenter.setIsDetailType(false)
            initLocationInfo()
        }
    }

    private fun initMap() {
        // Tapping empty map space hides the info card.
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(12f))
        aMap?.setOnMapClickListener(object : AMap.OnMapClickListener {
            override fun onMapClick(lng: LatLng?) {
                ll_school_info.visibility = View.GONE
            }
        })
    }

    private fun listener() {
        // Back first collapses an open list sheet and only finishes the activity when the sheet is
        // already collapsed, the same rule as onBackPressed.
        iv_back.setOnClickListener {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                finish()
            }
        }
        tv_select_city.setOnClickListener {
            searchPresenter.selectProvinceList()
        }
        tv_switch_list.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        tv_right.setOnClickListener {
            // An empty query gets a toast and sends nothing to the presenter.
            val content = et_search_content.getTextTrimmed()
            if (content.isEmpty()) {
                CommonUtils.toast(this, "请输入搜索内容")
            } else {
                searchPresenter.setSearchCollege(et_search_content.getTextTrimmed())
            }
        }
        // Further pages are requested with false, and the presenter replies through
        // setUniversityList or setLoadMoreFail.
        universityAdapter.setOnLoadMoreListener({
            searchPresenter.requestUniversityList(false)
        }, rc_university_list)
        universityAdapter.setOnItemClickListener { adapter, view, position ->
            UniversityDetailActivity.startActivity(this, universityAdapter.data[position].id)
        }
        // Navigation needs at least one installed map app; if MapUtil finds none, a toast is shown
        // in place of the dialog.
        universityAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (MapUtil.isAvilibleList(this).size == 0) {
                CommonUtils.toast(this, "您未安装导航软件")
            } else {
                val collegeBean = universityAdapter.data[position]
                MapTipDialog(
                    this, collegeBean, null,
                    MainActivity.locationInfo
                ).show()
            }
        }
    }

    override fun hideLoadingView() {
    }

    override fun showLoadingView() {
    }

    // Null until initView assigns it from the MapView.
    private var aMap: AMap? = null

    // With a known location the camera centres there at zoom 12 and the province drives the first
    // request; without one the user gets a toast and an empty name is sent.
    private fun initLocationInfo() {
        val cityName: String = if (MainActivity.locationInfo != null) {
            val laLng = LatLng(MainActivity.locationInfo!!.latitude, MainActivity.locationInfo!!.longitude)
            aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(laLng, 12f))
            (MainActivity.locationInfo!!.province)
        } else {
            CommonUtils.toast(this, "获取定位信息失败")
            ""
        }
        searchPresenter.requestProvinceList(cityName)
    }

    // Names are added in the same order as provinceList, so the picked position indexes straight
    // back into the presenter's list.
    override fun showSelectProvinceDialog(provinceList: ArrayList<DirBean>) {
        val stringNameList = ArrayList<String>()
        for (provinceBean in provinceList) {
            stringNameList.add(provinceBean.name)
        }
        MaterialDialog.Builder(this).items(stringNameList)
            .negativeText("取消")
            .negativeColor(ContextCompat.getColor(this, R.color.color_FF6A53))
            .itemsColor(ContextCompat.getColor(this, R.color.color_333333))
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View, position: Int, text: CharSequence) {
                    tv_select_city.text = text
                    searchPresenter.setSelectProvince(position)
                }
            }).show()
    }

    override fun setSelectProvinceText(provinceName: String) {
        tv_select_city.text = provinceName
    }

    // Each page is appended, not replacing the list. One result centres on that college at zoom
    // 14; any other count, empty included, goes through setMultipleMapMaker.
    override fun setUniversityList(collegeData: List<CollegeBean>) {
        universityAdapter.addData(collegeData)
        rc_university_list.stopScroll()
        if (collegeData.size == 1) {
            setSingleMapMaker(collegeData[0])
        } else {
            setMultipleMapMaker(collegeData)
        }
        // A short page means there is nothing more to load
        if (collegeData.size < 8) {
            universityAdapter.loadMoreEnd()
        } else {
            universityAdapter.loadMoreComplete()
        }
    }

    // Empties both the list and the map markers before a new search or province loads fresh
    // results.
    override fun setClearCollegeList() {
        universityAdapter.data.clear()
        universityAdapter.notifyDataSetChanged()
        aMap?.clear(true)
    }

    override fun setLoadMoreFail() {
        universityAdapter.loadMoreFail()
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
    }

    // Bounds come straight from coordinates, so the camera fits all colleges with 100 px padding
    // before their markers, which wait on logo downloads, appear. An empty list leaves the camera
    // where it is.
    private fun setMultipleMapMaker(collegeData: List<CollegeBean>) {
        if (collegeData.isNotEmpty()) {
            val boundsBuilder = LatLngBounds.Builder()
            for (collegeBean in collegeData) {
                val laLng = LatLng(collegeBean.latitude, collegeBean.longitude)
                boundsBuilder.include(laLng)
                setMakerInMap(collegeBean)
            }
            aMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100))
        }
    }

    private fun setSingleMapMaker(collegeData: CollegeBean) {
        setMakerInMap(collegeData)
        setMapMoveCamera(collegeData)
    }

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<RecyclerView>

    // A marker is added only once its logo bitmap has loaded, so markers can appear in any order
    // and after the camera move.
    private fun setMakerInMap(collegeBean: CollegeBean) {
        val option = MarkerOptions()
        val laLng = LatLng(collegeBean.latitude, collegeBean.longitude)
        option.draggable(false)
        option.position(laLng)
        customMarkerIcon(collegeBean.logo, object : OnMarkerIconLoadListener {
            override fun markerIconLoadFinished(view: View) {
                option.icon(BitmapDescriptorFactory.fromView(view))
                val marker = aMap?.addMarker(option)
                // The college rides on the marker so the click handler can recover it.
                marker?.`object` = collegeBean
                // The listener is replaced for each marker, but it reads the tapped marker's own
                // object, so one listener serves all of them. Returning true consumes the tap.
                aMap?.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
                    override fun onMarkerClick(marker: Marker?): Boolean {
                        ll_school_info.visibility = View.VISIBLE
                        setBottomMarkerInfo(marker!!.`object` as CollegeBean)
                        return true
                    }
                })
            }

        })

    }

    // Fills the info card for one college and rebinds the card and navigation clicks to it, so
    // stale listeners never point at an earlier college.
    fun setBottomMarkerInfo(collegeData: CollegeBean) {
        tv_school_name.text = collegeData.name
        tv_school_address.text = collegeData.address
        GlideUtil.loadImageCenterCrop(this, collegeData.logo, iv_school_logo)
        // Old tags are removed first, and each new tag is coloured by its index through TagUtils.
        flex_school_tag.removeAllViews()
        val initTagList = ArrayList<CollegeBean.AttrsBean>()
        initTagList.addAll(collegeData.attrs)
        for (i in 0 until initTagList.size) {
            val textView = TagUtils.createTagTextView(this)
            textView.text = initTagList[i].name
            TagUtils.setTextTagColor(this, textView, i)
            flex_school_tag.addView(textView)
        }
        ll_school_info.setOnClickListener {
            UniversityDetailActivity.startActivity(this, collegeData.id)
        }
        iv_navigation.setOnClickListener {
            if (MapUtil.isAvilibleList(this).size == 0) {
                CommonUtils.toast(this, "您未安装导航软件")
            } else {
                MapTipDialog(
                    this, collegeData, null,
                    MainActivity.locationInfo
                ).show()
            }
        }
        // Recentres on the shown college at zoom 14.
        setMapMoveCamera(collegeData)
    }

    private fun setMapMoveCamera(collegeData: CollegeBean) {
        val laLng = LatLng(collegeData.latitude, collegeData.longitude)
        aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(laLng, 14f))
    }

    // Loads the logo into the marker layout and hands the layout back once the image is set
    private fun customMarkerIcon(url: String, listener: OnMarkerIconLoadListener) {
        // Inflated without a parent so the whole view can be rendered into a marker bitmap by
        // BitmapDescriptorFactory.fromView.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_marker_bg, null)
        val markerCollege = view.findViewById<ImageView>(R.id.iv_marker_college)
        Glide.with(this).asBitmap().load(url)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().circleCrop())
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    markerCollege.setImageBitmap(resource)
                    listener.markerIconLoadFinished(view)
                }
            })
    }

    // Callback through which customMarkerIcon hands back the marker layout once its logo is set.
    interface OnMarkerIconLoadListener {
        fun markerIconLoadFinished(view: View)
    }

    override fun onBackPressed() {
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The MapView keeps its own state in the same bundle.
        map_search?.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // The map needs these lifecycle calls forwarded to render and release its resources.
        map_search?.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_search?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_search?.onDestroy()
    }
}
