/*
 * Process-wide static flags for playback, loading, search and reading state, read and written
 * directly.
 */
package com.elveria.app.feature.story;

public class StoryModes {

    public  static boolean isPlaying = false;

    public static boolean isLoading = false;

    public static boolean isSearchMode = false;

    public static boolean isReading = false;
}
