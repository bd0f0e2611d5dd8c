/*
 * Runs keyword searches of several kinds for the attached search view, passes it paged results,
 * and records each keyword as local search history. getSearchList saves the keyword, then
 * dispatches on the type string to one of five request methods. Each method builds a parameter map
 * and runs the model's observable through RxUtils.resultHandler. On success it advances the page
 * counter and hands the data to the view. All five kinds share one page counter. The year and
 * province picked through the dialog methods are stored and added to later heat and specialist
 * requests. History rows live in LitePal, keyed by keyword and type.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.entity.CollegeEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.search.SearchHistoryBean
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeHeatBean
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.MajorPaymentBean
import com.rallavik.app.main.model.gaokao.GaoKaoModel
import com.rallavik.app.main.model.gaokao.MajorLibModel
import com.rallavik.app.main.model.gaokao.RankModel
import com.rallavik.app.main.model.gaokao.SearchUniversityModel
import com.rallavik.app.main.model.gaokao.SpecialistConsultModel
import com.rallavik.app.main.presenter.abs.CommonPresenter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.litepal.LitePal
import java.util.Calendar

class SearchPresenter : CommonPresenter<GaoKaoContract.ISearchView>() {
	private val TAG:String = "SearchPresenter"
	/**
	 * Each model is built lazily on first use, so a search kind that is never used never builds
	 * its model.
	 */
	private val searchCollegeModel: SearchUniversityModel by lazy {
		SearchUniversityModel()
	}
	private val searchMajorModel: MajorLibModel by lazy {
		MajorLibModel()
	}
	private val searchRankModel: RankModel by lazy {
		RankModel()
	}
	private val gaokaoModel: GaoKaoModel by lazy {
		GaoKaoModel()
	}
	private val specialistModel: SpecialistConsultModel by lazy {
		SpecialistConsultModel()
	}
	/**
	 * Next page to request, shared by every list kind; a refresh sets it to 1 and each successful
	 * load adds one.
	 */
	private var page = 1
	/**
	 * Stays empty until setSelectYear is called; the heat requests send it as "year" even while it
	 * is empty.
	 */
	private var selectYear = ""
	/**
	 * An empty id means no province filter, which is also what the national entry in provinceList
	 * carries.
	 */
	private var selectProvinceId = ""
	/**
	 * Filled once by getRecentYearsList and reused after that.
	 */
	private val yearList = ArrayList<String>()
	private val provinceList = ArrayList<DirBean>()
	
	/**
	 * The keyword is saved to history on every call, refreshes and load-more calls alike, before
	 * any request is made.
	 */
	fun getSearchList(searchContent:String, searchType:String, isRefresh:Boolean) {
		mView?.hideSearchHistroy()
		saveSearchHistoryToDataBase(searchContent, searchType)
		// Both college types share one request; a type not listed here only hides the history and
		// saves the keyword.
		when (searchType) {
			"SEARCH_INTENTION_COLLEGE",
			"SEARCH_NORMAL_COLLEGE" -> getSearchCollegeList(searchContent, isRefresh)
			"SEARCH_SPECIALIST"     -> getSearchSpecialistList(searchContent, isRefresh)
			"SEARCH_HEAT_COLLEGE"   -> getSearchHeatCollegeList(searchContent, isRefresh)
			"SEARCH_MAJOR"          -> getSearchMajorList(searchContent, isRefresh)
			"SEARCH_HEAT_MAJOR"     -> getSearchHeatMajorList(searchContent, isRefresh)
		}
	}
	
	fun getSearchCollegeList(searchContent:String, isRefresh:Boolean) {
		checkViewAttached()
		// A refresh restarts from page 1 and shows the loading view, while a load-more call reuses
		// the current page value.
		if (isRefresh) {
			page = 1
			mView?.showLoadingView()
		}
		val map: HashMap<String, String> = HashMap()
		map["keyword"] = searchContent
		map["page"] = page.toString()
		val disposable:Disposable =searchCollegeModel.searchUniversity(map).compose(RxUtils.resultHandler())
				.doFinally(object:Action {
					override fun run() {
						mView?.hideLoadingView()
					}
				}).subscribe(object : Consumer<CollegeEntity> {
			override fun accept(entity:CollegeEntity) {
				// The page only advances on success, so a failed load-more asks for the same page
				// again next time; after a refresh loads page 1, the counter becomes 2.
				page++
				if (isRefresh) {
					mView?.clearCollegeList()
				}
				mView?.setSearchCollegeList(entity.data)
			}
		}, object:Consumer<Throwable> {
			override fun accept(e:Throwable) {
				// A failed refresh gets no load-more failure notice, but errorHandler runs in both
				// cases.
				if (!isRefresh) {
					mView?.setCollegeListLoadMoreFail()
				}
				errorHandler(e)
			}
		})
		addSubscription(disposable)
	}
	
	fun getSearchMajorList(searchContent:String, isRefresh:Boolean) {
		checkViewAttached()
		if (isRefresh) {
			page = 1
			mView?.showLoadingView()
		}
		val map: HashMap<String, String> = HashMap()
		map["keyword"] = searchContent
		map["page"] = page.toString()
		val disposable:Disposable =searchMajorModel.loadMajorDetailList(map).compose(RxUtils.resultHandler())
				.doFinally(object:Action {
					override fun run() {
						mView?.hideLoadingView()
					}
				}).subscribe(object : Consumer<MajorEntity> {
			override fun accept(entity:MajorEntity) {
				page++
				if (isRefresh) {
					mView?.clearMajorList()
				}
				mView?.setSearchMajorList(entity.data)
			}
		}, object:Consumer<Throwable> {
			override fun accept(e:Throwable) {
				if (!isRefresh) {
					mView?.setMajorListLoadMoreFail()
				}
				errorHandler(e)
			}
		})
		addSubscription(disposable)
	}
	
	fun getRecentYearsList() {
		if (yearList.isEmpty()) {
			val currentYear:Int = Calendar.getInstance().get(Calendar.YEAR)
			// Yields two entries, the current year and then the year before it.
			for (i in 0..1) {
				yearList.add((currentYear - i).toString())
			}
		}
		mView?.showSelectYearDialog(yearList)
	}
	
	fun setSelectYear(position:Int) {
		// The position must index yearList, so getRecentYearsList has to have filled it first.
		selectYear = yearList[position]
	}
	
	fun getSearchHeatCollegeList(searchContent:String, isRefresh:Boolean) {
		checkViewAttached()
		if (isRefresh) {
			page = 1
			mView?.showLoadingView()
		}
		val map: HashMap<String, String> = HashMap()
		// Only the two heat searches send the selected year.
		map["year"] = selectYear
		map["keyword"] = searchContent
		map["page"] = page.toString()
		val disposable:Disposable =searchRankModel.loadCollegeRankList(map).compose(RxUtils.resultHandler())
				.doFinally(object:Action {
					override fun run() {
						mView?.hideLoadingView()
					}
				}).subscribe(object : Consumer<CommonListEntity<CollegeHeatBean>> {
			override fun accept(entity:CommonListEntity<CollegeHeatBean>) {
				page++
				if (isRefresh) {
					mView?.clearHeatCollegeList()
				}
				mView?.setSearchHeatCollegeList(entity.data)
			}
		}, object:Consumer<Throwable> {
			override fun accept(e:Throwable) {
				if (!isRefresh) {
					mView?.setHeatCollegeListLoadMoreFail()
				}
				errorHandler(e)
			}
		})
		addSubscription(disposable)
	}
	
	fun getSearchHeatMajorList(searchContent:String, isRefresh:Boolean) {
		checkViewAttached()
		if (isRefresh) {
			page = 1
			mView?.showLoadingView()
		}
		val map: HashMap<String, String> = HashMap()
		map["year"] = selectYear
		map["keyword"] = searchContent
		map["page"] = page.toString()
		val disposable:Disposable =searchRankModel.loadMajorPaymentList(map).compose(RxUtils.resultHandler())
				.doFinally(object:Action {
					override fun run() {
						mView?.hideLoadingView()
					}
				}).subscribe(object : Consumer<CommonListEntity<MajorPaymentBean>> {
			override fun accept(entity:CommonListEntity<MajorPaymentBean>) {
				page++
				if (isRefresh) {
					mView?.clearHeatMajorList()
				}
				mView?.setSearchHeatMajorList(entity.data)
			}
		}, object:Consumer<Throwable> {
			override fun accept(e:Throwable) {
				if (!isRefresh) {
					mView?.setHeatMajorListLoadMoreFail()
				}
				errorHandler(e)
			}
		})
		addSubscription(disposable)
	}
	
	fun requestProvinceDialog() {
		// The provinces are fetched once, and later calls show the cached list.
		if (provinceList.isEmpty()) {
			getProvinceList()
		} else {
			mView?.showSelectProvinceDialog(provinceList)
		}
	}
	
	fun setSelectProvince(position:Int) {
		// Position 0 is the national entry with an empty id, so choosing it clears the province
		// filter.
		selectProvinceId = provinceList[position].id
	}
	
	fun getProvinceList() {
		checkViewAttached()
		// The first callback gets the filter data, the second does nothing, and the third hides
		// the loading dialog.
		requestCollegeFilterData({
			// Clearing first stops repeated fetches from stacking duplicate entries.
			if (!provinceList.isEmpty()) {
				provinceList.clear()
			}
			// first entry stands for the whole country, with an empty id
			val bean: DirBean = DirBean()
			bean.name = "全国"
			bean.id = ""
			provinceList.add(bean)
			provinceList.addAll(it.provinces)
			mView?.showSelectProvinceDialog(provinceList)
		}, {
		}, {
			mView?.hideLoadingDialog()
		})
	}
	
	fun getSearchSpecialistList(searchContent:String, isRefresh:Boolean) {
		checkViewAttached()
		if (isRefresh) {
			page = 1
			mView?.showLoadingView()
		}
		val map: HashMap<String, String> = HashMap()
		// This search sends its text under "name" rather than "keyword".
		map["name"] = searchContent
		// The province is added only when a non-national entry has been chosen.
		if (selectProvinceId.isNotEmpty()) {
			map["province_id"] = selectProvinceId
		}
		map["page"] = page.toString()
		val disposable:Disposable =specialistModel.loadSpecialistConsultList(map).compose(RxUtils.resultHandler())
				.doFinally(object:Action {
					override fun run() {
						mView?.hideLoadingView()
					}
				}).subscribe(object : Consumer<CommonListEntity<SpecialistBean>> {
			override fun accept(entity:CommonListEntity<SpecialistBean>) {
				page++
				if (isRefresh) {
					mView?.clearSpecialistList()
				}
				mView?.setSearchSpecialistList(entity.data)
			}
		}, object:Consumer<Throwable> {
			override fun accept(e:Throwable) {
				if (!isRefresh) {
					mView?.setSpecialistListLoadMoreFail()
				}
				errorHandler(e)
			}
		})
		addSubscription(disposable)
	}
	
	fun saveSearchHistoryToDataBase(searchKeyword:String, type:String) {
		// An empty keyword is never stored.
		if (searchKeyword.length == 0) {
			return
		}
		val bean: SearchHistoryBean = SearchHistoryBean()
		bean.keyword = searchKeyword
		bean.type = type
		// drop earlier entries with the same keyword
		val list:List<SearchHistoryBean> =LitePal.where("keyword = ?", searchKeyword)
				.find(SearchHistoryBean::class.java)
		if (!list.isEmpty()) {
			for (bean in list) {
				bean.delete()
			}
		}
		// keep at most five entries per type
		val list2:List<SearchHistoryBean> =LitePal.where("type = ?", type)
				.find(SearchHistoryBean::class.java)
		// With five or more rows of this type, the first row the query returns is deleted, so five
		// rows plus the new one leaves five.
		if (list2.size >= 5) {
			list2[0].delete()
		}
		// Saving last gives the new row the highest id, which places it first when history is read
		// in id order.
		bean.save()
	}
	
	fun getSearchHistoryFromDataBase(searchType:String) {
		checkViewAttached()
		// Newest entries come first by descending id, with at most five returned.
		val list:List<SearchHistoryBean> =LitePal.where("type = ?", searchType)
				.order("id desc").limit(5)
				.find(SearchHistoryBean::class.java)
		mView?.showSearchHistroy(list)
	}
	
	fun clearSearchHistoryDataBase(searchType:String) {
		LitePal.deleteAll(SearchHistoryBean::class.java, "type = ?", searchType)
		// Reloading right after the delete lets the view show the now-empty history.
		getSearchHistoryFromDataBase(searchType)
	}
}
