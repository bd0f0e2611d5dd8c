/*
 * Drives the personality test flow. loadTestTopicData fetches the questions for a category, and
 * the answers go as a ready-built request body to either the MBTI or the Holland endpoint. Each
 * submit returns that test's own result type wrapped in CommonEntity.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.HollandTestResultBean
import com.rallavik.app.main.entity.MBTITestResultBean
import com.rallavik.app.main.entity.TestTopicEntity
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable
import okhttp3.RequestBody

class NatureTestModel : GaoKaoContract.INatureTestModel {
    override fun loadTestTopicData(category: String): Observable<TestTopicEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getTestTopic(category)
    }

    /**
     * The caller chooses the endpoint, and the body is not checked against the test type here.
     */
    override fun submitMBTITestTopic(requestBody: RequestBody): Observable<CommonEntity<MBTITestResultBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().submitMBTITestTopic(requestBody)
    }

    override fun submitHollandTestTopic(requestBody: RequestBody): Observable<CommonEntity<HollandTestResultBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().submitHollandTestTopic(requestBody)
    }
}
