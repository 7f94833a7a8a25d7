/*
 * Holds named string keys in public static fields, so every class that reads or writes a value
 * under one of them uses the same spelling.
 */
package com.elveria.app.util;

public class IntentExtras {
    /**
     * The fields are not final, so an assignment anywhere changes the key for every later reader.
     */
    public static String data = "DATA";
    public static String action = "action";
    public static String isRead = "is_read";
    public static String isPreview = "is_preview";
    public static String isBrowsing = "is_browsing";
    public static String schId = "sch_id";
    public static String privateChatDetail = "private_chat_detail";
    public static String pushId = "PUSH_ID";
    public static String chatTopic = "chat_topic";
    public static String broadcastId = "broadcast_id";
    public static String streamingId = "streaming_id";
    public static String rtmplUrl = "rtmpl_url";
    public static String transition = "transition";
}
