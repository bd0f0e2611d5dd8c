/*
 * Hosts the community screen. A start call packs the community id and name into the intent.
 * initView reads them back, adds the container fragment and then broadcasts a search event
 * carrying them.
 */
package com.rallavik.app.community.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.community.R
import com.rallavik.app.community.event.CommunityEvent
import com.rallavik.app.community.fragment.CommunityContainerFragment
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class CommunityActivity :BaseActivity(){
    companion object {
        private const val COMMUNITY_ID = "COMMUNITY_ID"
        private const val COMMUNITY_NAME = "COMMUNITY_NAME"
        @JvmStatic
        fun start(context: Context,communityId: String,communityName: String) {
            val intent = Intent(context, CommunityActivity::class.java)
            intent.putExtra(COMMUNITY_ID, communityId) //话题id
            intent.putExtra(COMMUNITY_NAME, communityName) //话题名称
            context.startActivity(intent)
        }

        /**
         * Starts with no extras, so initView ends up with an empty id and name.
         */
        fun start(context: Context){
            context.startActivity<CommunityActivity>()
        }
    }

    private var communityId = ""
    private var communityName = ""
    override fun setLayoutId(): Int = R.layout.activity_community

    override fun initView(savedInstanceState: Bundle?) {
        // getStringExtra returns null when the extra is absent, as with the no-argument start;
        // these non-null fields then keep an empty string.
        communityId = intent.getStringExtra(COMMUNITY_ID) ?: ""
        communityName = intent.getStringExtra(COMMUNITY_NAME) ?: ""
        val fragment = CommunityContainerFragment.newInstance()
        // commit only schedules the transaction, so the fragment is actually added after initView
        // returns, later than the event below is posted.
        supportFragmentManager.beginTransaction().add(R.id.fl_community, fragment).commit()
        // Subscribers receive the id and name, both empty when the activity was started without
        // them.
        EventBus.getDefault().post(CommunityEvent.SearchCommunityEvent(communityId, communityName))
    }
}
