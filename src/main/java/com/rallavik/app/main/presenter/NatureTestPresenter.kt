/*
 * Runs a personality questionnaire: it fetches questions for a category, keeps one TestResult per
 * question holding the chosen answer, and posts all answers as a JSON array to either the MBTI or
 * the Holland submit call. testData and testResultList stay index-aligned, so the positions given
 * to saveCurrentTestResult follow the question order in testData. Questions must be loaded before
 * answers are saved or submitted.
 */
package com.rallavik.app.main.presenter

import android.util.Log

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.adapter.TestPagerAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.TestResult
import com.rallavik.app.main.entity.TestTopicEntity
import com.rallavik.app.main.model.gaokao.NatureTestModel

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

class NatureTestPresenter : BasePresenter<GaoKaoContract.INatureTestView>() {
    private val TAG = "NatureTestPresenter"
    private val testModel: NatureTestModel by lazy {
        NatureTestModel()
    }

    /**
     * Questions are appended on each request and never cleared.
     */
    private val testData = ArrayList<TestTopicEntity.DataBean>()
    /**
     * One entry per question in the same order; each starts with answer false.
     */
    private var testResultList = ArrayList<TestResult>()

    fun requestTestTopicData(category: String) {
        checkViewAttached()
        val disposable = testModel.loadTestTopicData(category)
            .compose(RxUtils.resultHandler())
            .subscribe({
                testData.addAll(it.data)
                setTestResultList()
                mView?.setTestTopicData(testData)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    fun setTestResultList() {
        // Adds results only for questions beyond the current result count, so the lists stay
        // aligned without duplicates: with 10 results and 25 questions, drop(10) adds 15 new
        // entries.
        testData.drop(testResultList.size).forEach {
            val testResult = TestResult(it.id, false)
            testResultList.add(testResult)
        }
    }

    fun saveCurrentTestResult(position: Int, option: TestPagerAdapter.SelectOption) {
        // The answer is binary: true only for option A, and any other option stores false.
        // position must be below the list size, or the list access throws.
        testResultList[position].answer = (option == TestPagerAdapter.SelectOption.A)
    }

    fun submitMBTITestResult() {
        checkViewAttached()
        mView?.showLoadingDialog()
        // The body is an array of {"item_id", "answer"} objects, one per result, so questions left
        // unanswered are sent as false.
        val jsonArray = JSONArray()
        testResultList.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("item_id", it.item_id)
            jsonObject.put("answer", it.answer)
            jsonArray.put(jsonObject)
        }

        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonArray.toString()
        )
        Log.e(TAG, "json:$jsonArray")
        val disposable = testModel.submitMBTITestTopic(body)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({
                mView?.setMbtiTestResult(it.data)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    /**
     * Builds the same body as the MBTI submission; only the model call and the view callback
     * differ.
     */
    fun submitHollandTestResult() {
        checkViewAttached()
        mView?.showLoadingDialog()
        val jsonArray = JSONArray()
        testResultList.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("item_id", it.item_id)
            jsonObject.put("answer", it.answer)
            jsonArray.put(jsonObject)
        }
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonArray.toString()
        )
        Log.e(TAG, "json:$jsonArray")
        val disposable = testModel.submitHollandTestTopic(body)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({
                mView?.setHollandTestResult(it.data)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }
}
