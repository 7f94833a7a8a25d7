/*
 * Plain holder of six strings, with start and end times kept as text.
 */
package com.elveria.lib.model;

public class LiveStreamHistory {
    public String id;
    public String name;
    public String youtube_broadcast_id;
    public String youtube_stream_id;
    public String started_at;
    public String ended_at;
}
