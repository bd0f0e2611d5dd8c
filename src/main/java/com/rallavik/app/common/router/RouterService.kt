/*
 * Holds one implementation for each module interface, looked up through AppJoint the first time
 * this object is accessed, so callers never reference other modules directly.
 */
package com.rallavik.app.common.router

import io.github.prototypez.appjoint.AppJoint

object RouterService {
    val mainRouter: MainService = AppJoint.service(MainService::class.java)
    val trainRouter: TrainService = AppJoint.service(TrainService::class.java)
    val communityRouter: CommunityService = AppJoint.service(CommunityService::class.java)
    val mineRouter: UserCenterService = AppJoint.service(UserCenterService::class.java)
    val chatRouter: ChatService = AppJoint.service(ChatService::class.java)
}
