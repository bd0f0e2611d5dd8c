/*
 * Lists volunteer results as suggested colleges. Each row shows its adapter position as the
 * number, plus the name of the result's college.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.VolunteerResultBean

class MockResultAdapter (val data:ArrayList<VolunteerResultBean>):
        BaseQuickAdapter<VolunteerResultBean,BaseViewHolder>(R.layout.item_suggest_college,data){

    override fun convert(helper: BaseViewHolder, item: VolunteerResultBean) {
        // adapterPosition is zero-based, so the first row shows "0".
        helper.setText(R.id.tv_suggest_num,helper.adapterPosition.toString())
                .setText(R.id.tv_suggest_college_name,item.college.name)
    }

}
