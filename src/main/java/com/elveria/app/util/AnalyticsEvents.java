/*
 * Holds the fixed names used for analytics and builds names for single records by prefixing an id;
 * for example, storyScreen("42") gives "Story 42". getViewLabel derives a label from a tapped view
 * and passes it through formatLabel, so every press label starts with "Press button ". No state is
 * kept, and every member is static.
 */
package com.elveria.app.util;

import android.view.View;
import android.widget.TextView;

/**
 * Screen names, event categories and event labels passed to BillionsApplication.sendScreenView and
 * sendEvent.
 */
public class AnalyticsEvents {

    public static final String SPLASH_SCREEN = "Splash screen";
    public static final String LOGIN_SCREEN = "Login";
    public static final String PREVIEW_SCREEN = "Story preview";
    public static final String STORY_MAKER = "New story";
    public static final String STORY_BROWSER = "Story browser";
    public static final String SCREEN_ADD_MENU = "Add menu";
    public static final String CROP_SCREEN = "Crop image";
    public static final String FILTER_SCREEN = "Photo filter";
    public static final String TRIMMER_SCREEN = "Video trimmer";
    public static final String EVENT_CHOOSE_MEDIA = "Choose media";
    public static final String EVENT_PHOTO_TAGGING = "Photo tagging";
    public static final String SCREEN_CATEGORY = "Category";
    public static final String SCREEN_ADD_SPLASH_IMAGE = "Splash image";
    public static final String SCREEN_LIVE_STREAM = "Live streaming";
    public static final String LIVE_STREAM_VIEWER = "Live stream viewer";
    public static final String VIDEO_VIEWER = "Video viewer";
    public static final String SCREEN_VIDEO_WEB_VIEWER = "Video web viewer";
    public static final String CHAT_SCREEN = "Chat";
    public static final String PUBLIC_CHAT = "Public chat";
    public static final String PRIVATE_CHAT = "Private chat";
    public static final String PRIVATE_CHAT_PUB = "Private chat list";
    public static final String PRIVATE_CHAT_SUB = "Private chat subscriber";
    public static final String ADMIN_CATEGORY = "Live chat admin";
    public static final String SUBSCRIBER_CATEGORY = "Live chat subscriber";
    public static final String sideMenu = "Side menu";
    public static final String liveStreamBroadcaster = "Live stream broadcaster";
    /** The floating reaction menu. */
    public static final String E = "Floating menu";

    /** A screen that shows one record (a story's comments, a public chat). */
    public static String screenName(String id) {
        return "Screen " + id;
    }

    /** A story's page, and the category of the events on it. */
    public static String storyScreen(String storyId) {
        return "Story " + storyId;
    }

    public static String storyEditScreen(String storyId) {
        return "Edit story " + storyId;
    }

    /** A story's whispers. */
    public static String feedScreenName(String storyId) {
        return "Whisper " + storyId;
    }

    /**
     * The suffixes " all" and " own" split one public chat into two screen names, for example
     * "Public chat 7 all" and "Public chat 7 own".
     */
    public static String publicChatAllScreen(String chatId) {
        return "Public chat " + chatId + " all";
    }

    public static String publicChatOwnScreen(String chatId) {
        return "Public chat " + chatId + " own";
    }

    /** A press on an item (picture, media) of a story. */
    public static String itemLabel(String itemId) {
        return "Press item " + itemId;
    }

    /** A press on a tag (of a picture or a video). */
    public static String tagEvent(String id) {
        return "Press tag " + id;
    }

    /** A press on something named name. */
    public static String formatLabel(String name) {
        return "Press button " + name;
    }

    /** A press on a view: named by its text, or else by its id's name. */
    public static String getViewLabel(View view) {
        String name = null;
        // Text takes priority over the id: a button reading "Save" gives "Press button Save" even
        // when it has an id. An empty TextView falls through to its id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            name = ((TextView) view).getText().toString();
        } else if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an
            // id not defined in resources, such as one made at run time. The number itself is then
            // used, for example "Press button 12345".
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = String.valueOf(view.getId());
            }
        }
        // A view with neither text nor an id is named by its class; for example, an ImageView
        // gives "Press button ImageView".
        return formatLabel(name != null ? name : view.getClass().getSimpleName());
    }
}
