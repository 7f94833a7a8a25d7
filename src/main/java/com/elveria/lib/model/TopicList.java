/*
 * Holds a topic's six string fields and implements Parcelable so instances can be passed between
 * Android components. A Parcel is read by position, so the Parcel constructor must read the fields
 * in the exact order writeToParcel writes them. Adding a field means changing both.
 */
package com.elveria.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicList implements Parcelable {
    public String id;
    public String title;
    public String started_at;
    public String ended_at;
    public String qcount;
    public String count;

    protected TopicList(Parcel in) {
        id = in.readString();
        title = in.readString();
        started_at = in.readString();
        ended_at = in.readString();
        qcount = in.readString();
        count = in.readString();
    }

    /**
     * Android rebuilds instances through this static field, which must be named CREATOR.
     */
    public static final Creator<TopicList> CREATOR = new Creator<TopicList>() {
        @Override
        public TopicList createFromParcel(Parcel in) {
            return new TopicList(in);
        }

        @Override
        public TopicList[] newArray(int size) {
            return new TopicList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(started_at);
        dest.writeString(ended_at);
        dest.writeString(qcount);
        dest.writeString(count);
    }
}
