/*
 * Response model whose story list can pass between Android components as a Parcelable. The parcel
 * holds a presence byte followed by the list, and the protected constructor reads them back in
 * that same order.
 */
package com.elveria.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FeedsResponse extends AbstractResponse implements Parcelable {

    public ArrayList<Feed> stories;
    public Integer subscr_dur;

    protected FeedsResponse(Parcel in) {
        // Byte 0x01 marks a list written by writeToParcel; any other value leaves stories null, so
        // a null list survives the round trip as null.
        if (in.readByte() == 0x01) {
            stories = new ArrayList<Feed>();
            in.readList(stories, Feed.class.getClassLoader());
        } else {
            stories = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (stories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(stories);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FeedsResponse> CREATOR = new Parcelable.Creator<FeedsResponse>() {
        @Override
        public FeedsResponse createFromParcel(Parcel in) {
            return new FeedsResponse(in);
        }

        @Override
        public FeedsResponse[] newArray(int size) {
            return new FeedsResponse[size];
        }
    };
}
