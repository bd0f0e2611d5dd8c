package com.rallavik.app.common.entity

/**
 * Everything the training tab shows at once.
 */
class TrainBean {
    /**
     * Each part is a whole response entity with its own code and message.
     */
    var banner: BannerEntity = BannerEntity()
    var icon: IconEntity = IconEntity()
    var notification: OfficailNoticeEntity = OfficailNoticeEntity()
    var organization: OrganizationListEntity = OrganizationListEntity()
}
