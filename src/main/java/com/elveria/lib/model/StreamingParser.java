/*
 * Wraps a Gson JsonObject holding one stream record and reads each value from it on every call,
 * with nothing cached in fields. Simple getters read top-level keys. The status getters walk the
 * nested youtube_stream and youtube_broadcast objects and fall back to EMPTY when any step is
 * missing. isStreamActive, isStatusLive and isStatusEmpty then compare such strings with the
 * constants. The no-argument constructor leaves json null, so json must be assigned before any
 * getter is called.
 */
package com.elveria.lib.model;

import com.google.gson.JsonObject;

import java.util.Arrays;

public class StreamingParser {
    JsonObject json;

    public final static String TESTING = "testing";
    public final static String READY = "ready";
    public final static String ACTIVE = "active";
    public final static String LIVE = "live";
    public final static String COMPLETE = "complete";
    public final static String EMPTY = "empty";

    /**
     * Checked by isStatusEmpty with exact, case-sensitive matching, unlike the EMPTY check there,
     * which ignores case.
     */
    public final static String[] UNACCEPTED_STATUS =
            new String[]{COMPLETE, "abandoned", "revoked", "reclaimed"};
    /**
     * Same list plus TESTING and "testStarting".
     */
    public final static String[] UNACCEPTED_STATUS_FORSUB =
            new String[]{COMPLETE, "abandoned", "revoked", "reclaimed", TESTING, "testStarting"};

    public StreamingParser() {

    }

    public StreamingParser(JsonObject json) {
        this.json = json;
    }

    /**
     * The key must be present, since get returns null for an absent key and isJsonNull would then
     * throw; only an explicit JSON null yields null. The nullable getters below follow the same
     * pattern.
     */
    public String getId() {
        return this.json.get("id").isJsonNull() ? null :
                this.json.get("id").getAsString();
    }

    public String getTitle() {
        return this.json.get("name").isJsonNull() ? null :
                this.json.get("name").getAsString();
    }

    public String getBroadcastId() {
        return this.json.get("youtube_broadcast_id").isJsonNull() ? null :
                this.json.get("youtube_broadcast_id").getAsString();
    }

    /**
     * Unlike the other ids, a JSON null is not mapped to null here; getAsString on it throws.
     */
    public String getStreamId() {
        return this.json.get("youtube_stream_id").getAsString();
    }

    public String getCurrentTransition() {
        return this.json.get("youtube_broadcast_transition").isJsonNull() ? null :
                this.json.get("youtube_broadcast_transition").getAsString();
    }

    public String getIngestionAddress() {
        return this.json.get("youtube_stream_ingestion_addr").isJsonNull() ? "rtmp://a.rtmp.youtube.com/live2" :
                this.json.get("youtube_stream_ingestion_addr").getAsString();
    }

    public String getIngestionURL() {
        if (getIngestionName() == null) {
            return null;
        }
        return getIngestionAddress() + "/" +
                getIngestionName();
    }

    public String getIngestionName() {
        return this.json.get("youtube_stream_ingestion_name").isJsonNull() ? null :
                this.json.get("youtube_stream_ingestion_name").getAsString();
    }

    /**
     * These three timestamps have no null check, so a JSON null or absent key throws instead of
     * returning a value.
     */
    public double getDateEnded() {
        return this.json.get("ended_at").getAsDouble();
    }

    public double getDateStarted() {
        return this.json.get("started_at").getAsDouble();
    }

    public double getDateModified() {
        return this.json.get("modified_at").getAsDouble();
    }

    public boolean isDeleted() {
        return this.json.get("is_deleted").getAsBoolean();
    }


    /**
     * Any failure on the path, such as a missing object, an empty items array or a JSON null, is
     * swallowed and leaves EMPTY; only the first item is read.
     */
    public String getHealthStatus(){
        String rv = EMPTY;
        try {
            rv = this.json
                    .getAsJsonObject("youtube_stream")
                    .getAsJsonArray("items")
                    .get(0)
                    .getAsJsonObject()
                    .getAsJsonObject("status")
                    .getAsJsonObject("healthStatus")
                    .get("status")
                    .getAsString();
        }catch(Exception ex){

        }
        return rv;
    }

    public String getStreamStatus(){
        String rv = EMPTY;
        try {
            rv = this.json
                    .getAsJsonObject("youtube_stream")
                    .getAsJsonArray("items")
                    .get(0)
                    .getAsJsonObject()
                    .getAsJsonObject("status")
                    .get("streamStatus")
                    .getAsString();
        }catch(Exception ex){

        }
        return rv;
    }

    public String getBroadcastStatus(){
        String rv = EMPTY;
        try {
            rv = this.json
                    .getAsJsonObject("youtube_broadcast")
                    .getAsJsonArray("items")
                    .get(0)
                    .getAsJsonObject()
                    .getAsJsonObject("status")
                    .get("lifeCycleStatus")
                    .getAsString();
        }catch(Exception ex){

        }
        return rv;
    }

    /**
     * Uses the fixed address rather than getIngestionAddress, and has no catch, so a missing step
     * throws instead of returning EMPTY.
     */
    public String getStreamIngestionURL(){
        return "rtmp://a.rtmp.youtube.com/live2/"+
                this.json
                    .getAsJsonObject("youtube_stream")
                    .getAsJsonArray("items")
                    .get(0)
                    .getAsJsonObject()
                    .getAsJsonObject("cdn")
                    .getAsJsonObject("ingestionInfo")
                    .get("streamName")
                    .getAsString();
    }

    public boolean isStreamActive(){
        // Case-insensitive, so "Active" also counts; an EMPTY fallback from getStreamStatus gives
        // false.
        return ACTIVE.equalsIgnoreCase(getStreamStatus());
    }

    public boolean isStatusLive(String statusMessage){
        return LIVE.equalsIgnoreCase(statusMessage);
    }

    public boolean isStatusEmpty(String statusMessage){
        // A null message gives false. For example, "revoked" and "EMPTY" give true, but "Revoked"
        // gives false because the list lookup is case-sensitive.
        return Arrays.asList(UNACCEPTED_STATUS).contains(statusMessage) || EMPTY.equalsIgnoreCase(statusMessage);
    }

}
