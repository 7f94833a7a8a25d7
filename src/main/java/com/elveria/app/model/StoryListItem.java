/*
 * A plain data holder with no logic, one object per row the story maker's list shows. Media are
 * kept as local paths and as server URLs side by side.
 */
package com.elveria.app.model;

/**
 * One row of the story maker's content list. type: 0 text, 1 image, 2 video, 3 audio, 4 option;
 * thumbnail is the local video file, youtubeUrl a YouTube link, videoUrl an uploaded video.
 */
public class StoryListItem {
    public String id;
    public String text;
    public int type;
    public String imagePath;
    public String imageUrl;
    public String thumbnail;
    public String youtubeUrl;
    public String videoUrl;
    public String key;
    public String optionLabel;
    public String optionImagePath;
    public String optionImageUrl;
    public String displayTitle;
}
