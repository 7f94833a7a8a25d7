/*
 * Describes a tag on a video: title, link, x and y position, type, and a start time and duration.
 * Each @SerializedName matches its field name, so Gson uses the same JSON keys. The boxed number
 * types let absent values stay null.
 */
package com.elveria.lib.model;

import com.google.gson.annotations.SerializedName;

public class VideoTag {

    /**
     * Known values for type; the constructor does not check that type is one of them.
     */
    public static final String TYPE_LINK = "link";
    public static final String TYPE_WA = "wa";

    @SerializedName("title")
    public String title;

    @SerializedName("link")
    public String link;

    @SerializedName("x")
    public Float x;

    @SerializedName("y")
    public Float y;

    @SerializedName("type")
    public String type;

    @SerializedName("start_time")
    public Long start_time;

    @SerializedName("duration")
    public Long duration;

    public VideoTag() {

    }

    public VideoTag(String title, String link, Float x, Float y, String type,
                    Long start_time, Long duration) {
        this.title = title;
        this.link = link;
        this.x = x;
        this.y = y;
        this.type = type;
        this.start_time = start_time;
        this.duration = duration;
    }
}
