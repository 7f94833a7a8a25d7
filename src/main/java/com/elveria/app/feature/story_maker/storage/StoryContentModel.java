/*
 * A plain data holder with no logic. Each StoryContentItem mirrors one row of a draft's content
 * table. For its media and option image it holds the local file paths and the server URLs side by
 * side, with the uploaded and edited flags next to them. The class only carries values between
 * StoryContentDao and its callers.
 */
package com.elveria.app.feature.story_maker.storage;

/**
 * Row model of tbl_story_content, as StoryContentDao reads and writes it.
 */
public class StoryContentModel {

    /**
     * One content item of a draft. contentId is the local _id, storyId the _id of its draft, id
     * the item's id on the server. type: 0 text, 1 image, 2 video, 3 audio, 4 option.
     */
    public static class StoryContentItem {
        public int contentId;
        public int storyId;
        public String id;
        public String text;
        public int type;
        public int position;
        public String imagePath;
        public String imageUrl;
        public String audioPath;
        public String videoPath;
        public String youtubeUrl;
        public String videoUrl;
        public String title;
        public String meta;
        public String mediaDesc;
        public String mediaPrice;
        public String key;
        public String optionLabel;
        public String optionImagePath;
        public String optionImageUrl;
        public boolean uploaded;
        public boolean edited;
    }
}
