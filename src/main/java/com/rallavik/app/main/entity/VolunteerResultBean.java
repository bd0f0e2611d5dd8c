/*
 * Carries one result line across screens through Android's Parcel. writeToParcel writes result and
 * then the nested college, and the Parcel constructor, which CREATOR calls, reads them back in
 * that same order. CollegeBean uses the same scheme for its single name. The write order and the
 * read order must stay in step, so a new field has to be added to both at the same place.
 */
package com.rallavik.app.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a mock application's result: the verdict text and the college it suggests.
 * Parcelable, as the list of results travels to the result screen in an Intent.
 */
public class VolunteerResultBean implements Parcelable {
    private String result;
    private CollegeBean college;

    public VolunteerResultBean() {
    }

    /**
     * Reads in the order writeToParcel writes; readParcelable needs CollegeBean's class loader to
     * find its CREATOR.
     */
    protected VolunteerResultBean(Parcel in) {
        result = in.readString();
        college = in.readParcelable(CollegeBean.class.getClassLoader());
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public CollegeBean getCollege() {
        return college;
    }

    public void setCollege(CollegeBean college) {
        this.college = college;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        // Written as a nested Parcelable with its class name, so a null college comes back as
        // null.
        dest.writeParcelable(college, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are inside, hence 0.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling; renaming it
     * breaks reading.
     */
    public static final Creator<VolunteerResultBean> CREATOR = new Creator<VolunteerResultBean>() {
        @Override
        public VolunteerResultBean createFromParcel(Parcel in) {
            return new VolunteerResultBean(in);
        }

        @Override
        public VolunteerResultBean[] newArray(int size) {
            return new VolunteerResultBean[size];
        }
    };

    /**
     * Parcelable itself so it can nest inside the outer bean's parcel.
     */
    public static class CollegeBean implements Parcelable {
        private String name;

        public CollegeBean() {
        }

        protected CollegeBean(Parcel in) {
            name = in.readString();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CollegeBean> CREATOR = new Creator<CollegeBean>() {
            @Override
            public CollegeBean createFromParcel(Parcel in) {
                return new CollegeBean(in);
            }

            @Override
            public CollegeBean[] newArray(int size) {
                return new CollegeBean[size];
            }
        };
    }
}
