/*
 * Parcelable record of eight fields. writeToParcel and the parcel constructor must list them in
 * the same order, because a Parcel carries no field names and a mismatch shifts every later read.
 */
package com.elveria.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeTrial implements Parcelable {
    public String app_id;
    public int duration;
    public double ended_at;
    public String id;
    public boolean is_deleted;
    public double modified_at;
    public String name;
    public double started_at;

    protected FreeTrial(Parcel in) {
        app_id = in.readString();
        duration = in.readInt();
        ended_at = in.readDouble();
        id = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written for is_deleted.
        is_deleted = in.readByte() != 0;
        modified_at = in.readDouble();
        name = in.readString();
        started_at = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order mirrors the constructor; a field added to one side must go in at the same
        // position on the other.
        dest.writeString(app_id);
        dest.writeInt(duration);
        dest.writeDouble(ended_at);
        dest.writeString(id);
        dest.writeByte((byte) (is_deleted ? 1 : 0));
        dest.writeDouble(modified_at);
        dest.writeString(name);
        dest.writeDouble(started_at);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FreeTrial> CREATOR = new Parcelable.Creator<FreeTrial>() {
        @Override
        public FreeTrial createFromParcel(Parcel in) {
            return new FreeTrial(in);
        }

        @Override
        public FreeTrial[] newArray(int size) {
            return new FreeTrial[size];
        }
    };
}
