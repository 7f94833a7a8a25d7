/*
 * A plain data holder with no logic. StoryInfo mirrors one row of the draft-story table: the cover
 * and the video are kept both as local files and as upload state, and the story's settings are
 * kept as flags and strings. Values pass between StoryDao and its callers unchanged.
 */
package com.elveria.app.feature.story_maker.storage;

/**
 * Row model of tbl_story, as StoryDao reads and writes it.
 */
public class StoryModels {

    /**
     * One draft story. id is the local _id (the draft id); remoteId is the story's id on the
     * server, empty until the story has been created there.
     */
    public static class StoryInfo {
        public int id;
        public String remoteId;
        public String title;
        public String coverFile;
        public boolean coverUploaded;
        public String coverId;
        public String coverUrl;
        public String videoFile;
        public String youtubeUrl;
        public String price;
        public String customPush;
        public String categories;
        public boolean videoFileUploaded;
        public int storyType;
        public boolean isPrivate;
        public boolean enableComment;
        public boolean enableWhisper;
        public String extraJson;
        public boolean enableCustomPush;
        public int generateType;
        /**
         * Multiple-choice poll; tbl_story has no column for it.
         */
        public boolean enablePolls;
    }
}
