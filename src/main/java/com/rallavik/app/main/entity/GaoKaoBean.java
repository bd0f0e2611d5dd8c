/*
 * Plain holder grouping three entities: a BannerEntity, an OfficailNoticeEntity stored as
 * notification, and an IconEntity. It does not extend BaseEntity and has no logic, so each field
 * stays null until its setter runs.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.entity.BannerEntity;
import com.rallavik.app.common.entity.IconEntity;
import com.rallavik.app.common.entity.OfficailNoticeEntity;

public class GaoKaoBean {
    private BannerEntity banner;
    private OfficailNoticeEntity notification;
    private IconEntity icon;

    public BannerEntity getBanner() {
        return banner;
    }

    public void setBanner(BannerEntity banner) {
        this.banner = banner;
    }

    public OfficailNoticeEntity getNotification() {
        return notification;
    }

    public void setNotification(OfficailNoticeEntity notification) {
        this.notification = notification;
    }

    public IconEntity getIcon() {
        return icon;
    }

    public void setIcon(IconEntity icon) {
        this.icon = icon;
    }
}
