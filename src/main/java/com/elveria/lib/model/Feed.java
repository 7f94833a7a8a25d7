/*
 * Represents a feed item as plain fields that Gson fills and that Android components pass as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same fields in the same order,
 * and CREATOR rebuilds a Feed from a parcel through that constructor.
 */
package com.elveria.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Feed implements Parcelable {
    public String id;
    public String cover_picture_id;
    public boolean is_private;
    public boolean disable_comments;
    public boolean enable_whispers;
    public ArrayList<PostStoryItem> contentArray;
    public String content;
    public String title;
    public String video;
    public String video_size;
    public String youtube;
    public String youtube_preview;
    public double video_time;

    public double modified_at;
    public double published_at;
    public double created_at;

    public String question_type;
    public String choices;
    public float position;

    public String meta;
    public String category;
    public String sponsored;

    @SerializedName("price")
    public String price;
    public String google_sku;
    public String currency;
    public boolean is_event;
    public double event_start;
    public double event_end;
    public String event_location;
    public String description;
    public String ukm_catalog;

    /**
     * Instances come from here, from Gson (which can call the private no-argument constructor), or
     * from a parcel.
     */
    public static Feed newInstance() {
        Feed feed = new Feed();
        return feed;
    }

    private Feed() {
    }

    /**
     * Reads must mirror writeToParcel exactly: a field added to one method but not at the same
     * position in the other shifts every later read, so values land in the wrong fields.
     */
    protected Feed(Parcel in) {
        id = in.readString();
        cover_picture_id = in.readString();
        is_private = in.readByte() != 0;
        disable_comments = in.readByte() != 0;
        enable_whispers = in.readByte() != 0;
        // A leading byte tells null apart from a list: 0x01 means a list follows and anything else
        // leaves contentArray null, so an empty list and null each survive the round trip.
        if (in.readByte() == 0x01) {
            contentArray = new ArrayList<PostStoryItem>();
            in.readList(contentArray, PostStoryItem.class.getClassLoader());
        } else {
            contentArray = null;
        }
        content = in.readString();
        title = in.readString();
        video = in.readString();
        video_size = in.readString();
        youtube = in.readString();
        youtube_preview = in.readString();
        video_time = in.readDouble();
        modified_at = in.readDouble();
        published_at = in.readDouble();
        created_at = in.readDouble();
        question_type = in.readString();
        choices = in.readString();
        position = in.readFloat();
        meta = in.readString();
        category = in.readString();
        sponsored = in.readString();
        price = in.readString();
        google_sku = in.readString();
        currency = in.readString();
        // Booleans travel as single bytes, 0x01 for true and 0x00 for false.
        is_event = in.readByte() != 0x00;
        event_start = in.readDouble();
        event_end = in.readDouble();
        event_location = in.readString();
        description = in.readString();
        ukm_catalog = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cover_picture_id);
        dest.writeByte((byte) (is_private ? 0x01 : 0x00));
        dest.writeByte((byte) (disable_comments ? 0x01 : 0x00));
        dest.writeByte((byte) (enable_whispers ? 0x01 : 0x00));
        if (contentArray == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each element with writeValue, so the element type must be one that
            // Parcel can write.
            dest.writeList(contentArray);
        }
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(video);
        dest.writeString(video_size);
        dest.writeString(youtube);
        dest.writeString(youtube_preview);
        dest.writeDouble(video_time);
        dest.writeDouble(modified_at);
        dest.writeDouble(published_at);
        dest.writeDouble(created_at);
        dest.writeString(question_type);
        dest.writeString(choices);
        dest.writeFloat(position);
        dest.writeString(meta);
        dest.writeString(category);
        dest.writeString(sponsored);
        dest.writeString(price);
        dest.writeString(google_sku);
        dest.writeString(currency);
        dest.writeByte((byte) (is_event ? 0x01 : 0x00));
        dest.writeDouble(event_start);
        dest.writeDouble(event_end);
        dest.writeString(event_location);
        dest.writeString(description);
        dest.writeString(ukm_catalog);
    }

    /**
     * Required by Parcelable so Android can recreate Feed instances and typed arrays from parcels.
     */
    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
}
