/*
 * Defines the story list screen's contract. StoryListPresenter adds, edits, renames, removes and
 * reorders a story's content rows by list index and builds a preview. StoryListView shows the
 * whole list, single changed or new rows, edit dialogs for option and media rows, and preview
 * lists.
 */
package com.elveria.app.feature.story_maker;

import com.elveria.app.model.StoryListItem;
import com.elveria.app.mvp.MvpPresenter;
import com.elveria.app.mvp.ViewHost;
import com.elveria.lib.model.PostStoryItem;

import java.util.ArrayList;

public interface StoryListContract {
  interface StoryListView extends ViewHost {
    void showItems(ArrayList<StoryListItem> items);

    void notifyItemChanged(int position);

    /**
     * pickerType is the story type of the stored story, passed through so the preview knows which
     * kind of story it renders.
     */
    void showPreview(ArrayList<PostStoryItem> items, int pickerType);

    void openPreview(int storyId);

    void showEditOption(int position, String key, String label, String imagePath);

    void showEditAudio(int position, String title, String source, String meta, String extra);

    void showItem(StoryListItem newItem);
  }

  interface StoryListPresenter extends MvpPresenter<StoryListView> {
    void loadStory();

    void addText();

    void addImage(String path);

    void addAudio(String path, String title, String artist, String source, String extra);

    void addOption(String key, String value, String path);

    void addVideo(String path, String title, String username, String source, String extra, String youtubeUrl);

    void editItem(int position);

    void removeItem(int position);

    /**
     * elementindex is the row's index in the list given to showItems, the same index editItem and
     * removeItem take.
     */
    void updateOption(int elementindex, String key, String title, String path);

    void updateAudio(int elementindex, String path, String meta, String source, String info);

    void renameItem(int elementindex, String text);

    void swapItems(int from, int to);

    void publish();

    void openPreview();
  }
}
