/*
 * Presenter for the volunteer-filling screen: it loads the entry paths, shows province and subject
 * pickers, and submits a mock application. Province and subject lists are cached in the presenter,
 * and the chosen ids are stored by list position. So each setSelect call must use an index into
 * the list the view was last given. The commit method sends whatever ids are stored at that
 * moment, which are empty strings if nothing was picked.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.model.gaokao.GaoKaoModel
import com.rallavik.app.main.model.gaokao.WriteVolunteerModel
import com.rallavik.app.main.presenter.abs.CommonPresenter

class WriteVolunteerPresenter : CommonPresenter<GaoKaoContract.IWriteVolunteerView>() {
    private val gaokaoModel: GaoKaoModel by lazy { GaoKaoModel() }
    private val mModel : WriteVolunteerModel by lazy { WriteVolunteerModel() }

    private val provinceList = arrayListOf<DirBean>()
    private val subjectList  = arrayListOf<DirBean>()

    private var selectProviceId = ""
    private var selectSubjectId = ""


    val province = "province"
    val subject = "subject"


    /**
     * 获取志愿填报路径
     */
    fun getVolunteerEnterList(){
        // The loading view is hidden in the success callback, while failures go to errorHandler.
        checkViewAttached()
        mView?.showLoadingView()

        addSubscription(
            mModel.loadVolunteerPathList()
                    .compose(RxUtils.resultHandler())
                    .subscribe({
                        mView?.hideLoadingView()
                        mView?.setVolunteerEnterList(it.data)
                    }) { e -> errorHandler(e) }
        )
    }

    /**
     * 获取省份
     */
    fun getProvinceList(){
        // The list stays filled after the first successful load, so later calls reopen the dialog
        // without a request.
        if(provinceList.isEmpty()){
            getProvinceListData()
        } else {
            mView?.shouSelectProvinceDialog(provinceList)
        }
    }

    fun getSubjectList(){
       if(subjectList.isEmpty()){
           // The subject options are built locally rather than fetched. Their ids, "1" and "2",
           // are later sent as the "type" parameter.
           subjectList.add(DirBean().apply { id = "1";name = "文科" })
           subjectList.add(DirBean().apply { id = "2";name = "理科" })
           mView?.showSelectSubjectDialog(subjectList)
       }else{
           mView?.showSelectSubjectDialog(subjectList)
       }
    }

    /**
     * 选择省份Id
     */
    fun setSelectProvince(position: Int){
        // Clearing subjectList makes the next getSubjectList rebuild it, but selectSubjectId keeps
        // its earlier value.
        selectProviceId = provinceList[position].id
        subjectList.clear()
    }

    /**
     * 选择科目Id
     */
    fun setSelectSubject(position: Int){
        selectSubjectId = subjectList[position].id
    }

    private fun getProvinceListData(){
        checkViewAttached()
        mView?.showLoadingDialog()
        requestAreaInfoV2(
            {
                // The list is cleared before adding, so a repeated load replaces the entries
                // instead of appending duplicates.
                if(provinceList.isNotEmpty())
                    provinceList.clear()
                provinceList.addAll(it)
                mView?.shouSelectProvinceDialog(provinceList)
            },{

            }
        ){
            // This trailing block hides the loading dialog that was opened above.
            mView?.hideLoadingDialog()
        }
    }

    /**
     * 获取科目
     */
    private fun getSubjectData(){
        if(selectProviceId.isEmpty()){
            return
        }
        mView?.showLoadingDialog()
        requestSubjectV2(
            selectProviceId,
            {
                if(subjectList.isNotEmpty())
                    subjectList.clear()
                subjectList.addAll(it)
                mView?.showSelectSubjectDialog(subjectList)
            },{

            }
        ){
            mView?.hideLoadingDialog()
        }
    }

    /**
     * 模拟填报结果
     */
    fun commitMockVolunteer(highSchool : String,
                            score : String,
                            colleges : ArrayList<CollegeBean>){
        checkViewAttached()
        mView?.showLoadingDialog()

        val params = hashMapOf<String, String>()
        params["province_id"] = selectProviceId
        params["highschool"] = highSchool
        params["type"] = selectSubjectId
        params["score"] = score
        // Colleges with id 0 are skipped, but each key keeps the college's original index. For ids
        // [12, 0, 7], the keys are college_ids[0]=12 and college_ids[2]=7.
        colleges.forEachIndexed { index, collegeBean ->
            if(collegeBean.id != 0) {
                params["college_ids[$index]"] = colleges[index].id.toString()
            }
        }
        addSubscription(
            mModel.commitMockVolunteerData(params)
                .compose(RxUtils.resultHandler())
                .doFinally { mView?.hideLoadingDialog() }
                .subscribe({
                    mView?.setMockVolunteerResult(it.data)
                }) { e -> errorHandler(e) }
        )
    }
}
