/*
 * Edits one stored story's content rows through two parallel lists. pages holds the rows read from
 * StoryContentDao and items holds the view rows built from them, so index i in one matches index i
 * in the other. Each add method inserts a row at position items.size(), reloads both lists from
 * the store and shows the last reloaded item as the new one. Removal and swaps change both lists
 * in memory and then rewrite every row's stored position. publish rebuilds a preview of cover,
 * contents and footer from fresh database reads.
 */
package com.elveria.app.feature.story_maker;

import android.text.TextUtils;

import com.elveria.app.feature.story_maker.StoryListContract.StoryListPresenter;
import com.elveria.app.feature.story_maker.StoryListContract.StoryListView;
import com.elveria.app.feature.story_maker.storage.StoryContentDao;
import com.elveria.app.feature.story_maker.storage.StoryContentModel;
import com.elveria.app.feature.story_maker.storage.StoryDao;
import com.elveria.app.feature.story_maker.storage.StoryModels.StoryInfo;
import com.elveria.app.model.StoryListItem;
import com.elveria.app.mvp.BasePresenter;
import com.elveria.lib.model.PostStoryItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// content types: 0 text, 1 image, 2 video, 3 audio, 4 option
public class StoryListPresenterImpl extends BasePresenter<StoryListView> implements StoryListPresenter {
  StoryContentDao dataStore;
  /**
   * Loaded once in the constructor; its id keys every content read and write here.
   */
  StoryInfo project;

  /**
   * Replaced by each reloadItems; removeItem and swapItems edit it in place so it stays aligned
   * with items.
   */
  ArrayList<StoryContentModel.StoryContentItem> pages;
  /**
   * Cleared and refilled in place rather than replaced, so the list object handed to showItems
   * stays current after reloads.
   */
  ArrayList<StoryListItem> items = new ArrayList<>();

  public StoryListPresenterImpl(StoryListView view, int storyId) {
    this.view = view;
    this.dataStore = StoryContentDao.getInstance(view.getContext());
    this.project = StoryDao.getInstance(view.getContext()).getStory(storyId);
  }

  public void loadStory() {
    if (isViewAttached()) {
      reloadItems();
      view.showItems(items);
    }
  }

  /**
   * Rebuilds items from a fresh store read, copying fields one to one, except that videoPath goes
   * into thumbnail.
   */
  void reloadItems() {
    pages = dataStore.getContents(project.id);
    items.clear();
    for (StoryContentModel.StoryContentItem page : pages) {
      StoryListItem item = new StoryListItem();
      item.id = page.id;
      item.text = page.text;
      item.type = page.type;
      item.imagePath = page.imagePath;
      item.imageUrl = page.imageUrl;
      item.thumbnail = page.videoPath;
      item.youtubeUrl = page.youtubeUrl;
      item.videoUrl = page.videoUrl;
      item.key = page.key;
      item.optionLabel = page.optionLabel;
      item.optionImagePath = page.optionImagePath;
      item.optionImageUrl = page.optionImageUrl;

      // displayTitle comes from the meta JSON: artist "A" and title "T" give "A - T", only one of
      // them gives that value alone, and neither leaves displayTitle unset.
      if (!TextUtils.isEmpty(page.meta)) {
        JsonObject map = new Gson().fromJson(page.meta, JsonObject.class);
        String artist = map != null && map.get("artist") != null && !map.get("artist").isJsonNull() ? map.get("artist").getAsString() : null;
        String title = map != null && map.get("title") != null && !map.get("title").isJsonNull() ? map.get("title").getAsString() : null;
        if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(title)) {
          item.displayTitle = artist + " - " + title;
        } else if (!TextUtils.isEmpty(artist)) {
          item.displayTitle = artist;
        } else if (!TextUtils.isEmpty(title)) {
          item.displayTitle = title;
        }
      }
      items.add(item);
    }
  }

  public void addText() {
    if (isViewAttached()) {
      StoryContentModel.StoryContentItem page = new StoryContentModel.StoryContentItem();
      page.text = "";
      page.type = 0;
      // Appending at items.size() puts the new row after all existing rows, e.g. three rows give
      // position 3.
      page.position = items.size();
      page.storyId = project.id;
      // A return above zero counts as a successful insert; otherwise the list is neither reloaded
      // nor shown.
      if (dataStore.insertContent(page) > 0) {
        reloadItems();
        view.showItem(items.get(items.size() - 1));
      }
    }
  }

  public void addImage(String path) {
    if (isViewAttached()) {
      StoryContentModel.StoryContentItem page = new StoryContentModel.StoryContentItem();
      page.type = 1;
      page.position = items.size();
      page.storyId = project.id;
      page.imagePath = path;
      if (dataStore.insertContent(page) > 0) {
        reloadItems();
        view.showItem(items.get(items.size() - 1));
      }
    }
  }

  public void addAudio(String path, String title, String artist, String source, String extra) {
    if (isViewAttached()) {
      // Artist and title go into meta so reloadItems can build the display title; the title is
      // also stored on its own.
      JsonObject map = new JsonObject();
      map.addProperty("artist", artist);
      map.addProperty("title", title);
      StoryContentModel.StoryContentItem page = new StoryContentModel.StoryContentItem();
      page.type = 3;
      page.position = items.size();
      page.storyId = project.id;
      page.audioPath = path;
      page.title = title;
      // source is kept as mediaDesc and extra as mediaPrice, which editItem later passes back to
      // the audio editor.
      page.mediaDesc = source;
      page.meta = map.toString();
      page.mediaPrice = extra;
      if (dataStore.insertContent(page) > 0) {
        reloadItems();
        view.showItem(items.get(items.size() - 1));
      }
    }
  }

  public void addVideo(String path, String title, String username, String source, String extra, String youtubeUrl) {
    if (isViewAttached()) {
      // The username is stored under the "artist" key, so video rows get the same display-title
      // rule as audio rows.
      JsonObject map = new JsonObject();
      map.addProperty("artist", username);
      map.addProperty("title", title);
      StoryContentModel.StoryContentItem page = new StoryContentModel.StoryContentItem();
      page.type = 2;
      page.position = items.size();
      page.storyId = project.id;
      page.videoPath = path;
      page.youtubeUrl = youtubeUrl;
      page.title = title;
      page.mediaDesc = source;
      page.meta = map.toString();
      page.mediaPrice = extra;
      if (dataStore.insertContent(page) > 0) {
        reloadItems();
        view.showItem(items.get(items.size() - 1));
      }
    }
  }

  public void addOption(String key, String title, String path) {
    if (isViewAttached()) {
      StoryContentModel.StoryContentItem page = new StoryContentModel.StoryContentItem();
      page.type = 4;
      page.position = items.size();
      page.storyId = project.id;
      page.key = key;
      page.optionLabel = title;
      page.optionImagePath = path;
      if (dataStore.insertContent(page) > 0) {
        reloadItems();
        view.showItem(items.get(items.size() - 1));
      }
    }
  }

  /**
   * pos indexes pages and must be in range. The row is written by contentId and storyId, then the
   * list is reloaded and only that row is redrawn.
   */
  public void updateOption(int pos, String key, String title, String path) {
    StoryContentModel.StoryContentItem page = pages.get(pos);
    page.type = 4;
    page.position = items.size();
    page.storyId = project.id;
    page.key = key;
    page.optionLabel = title;
    page.optionImagePath = path;
    dataStore.updateOptionInfo(page, page.contentId, page.storyId);
    if (isViewAttached()) {
      reloadItems();
      view.notifyItemChanged(pos);
    }
  }

  /**
   * The second argument becomes both page.title and the "title" meta key, the third the "artist"
   * key, the fourth mediaDesc and the fifth mediaPrice.
   */
  public void updateAudio(int position, String path, String meta, String source, String info) {
    StoryContentModel.StoryContentItem page = pages.get(position);
    JsonObject map = new JsonObject();
    map.addProperty("artist", meta);
    map.addProperty("title", path);
    page.title = path;
    page.mediaDesc = source;
    page.meta = map.toString();
    page.mediaPrice = info;
    dataStore.updateMediaInfo(page, page.contentId, page.storyId);
    if (isViewAttached()) {
      reloadItems();
      view.notifyItemChanged(position);
    }
  }

  /**
   * Only the store and the view row get the new text; pages keeps the old text until the next
   * reload, and the view is not notified.
   */
  public void renameItem(int elementindex, String text) {
    if (isViewAttached()) {
      StoryContentModel.StoryContentItem page = pages.get(elementindex);
      dataStore.updateContentText(text, page.contentId, project.id);
      items.get(elementindex).text = text;
    }
  }

  /**
   * Only a file at imagePath is deleted from disk. Both lists drop the same index, then positions
   * are rewritten: removing index 1 of rows 0, 1 and 2 leaves two rows stored at positions 0 and
   * 1.
   */
  public void removeItem(int p_id) {
    StoryContentModel.StoryContentItem page = pages.get(p_id);
    String path = null;
    if (!TextUtils.isEmpty(page.imagePath)) {
      path = page.imagePath;
    }

    if (!TextUtils.isEmpty(path)) {
      File file = new File(path);
      if (file.exists()) {
        file.delete();
      }
    }
    dataStore.deleteContent(page.contentId, project.id);
    items.remove(p_id);
    pages.remove(p_id);
    updatePositions();
  }

  /**
   * Audio and video rows open the media editor and option rows open the option editor; text and
   * image rows do nothing. Rows with a non-empty id, which saveItems copies from a feed, are also
   * marked as edited in the store.
   */
  public void editItem(int elementindex) {
    if (isViewAttached()) {
      StoryContentModel.StoryContentItem page = pages.get(elementindex);
      if (page.type == 3 || page.type == 2) {
        String username = "";
        String title = "";
        // Meta that fails to parse is ignored, so the editor opens with empty title and artist.
        if (!TextUtils.isEmpty(page.meta)) {
          try {
            JsonObject map = new Gson().fromJson(page.meta, JsonObject.class);
            username = map.get("artist") != null && !map.get("artist").isJsonNull() ? map.get("artist").getAsString() : "";
            title = map.get("title") != null && !map.get("title").isJsonNull() ? map.get("title").getAsString() : "";
          } catch (Exception e) {
          }
        }
        view.showEditAudio(elementindex, title, username, page.mediaDesc, page.mediaPrice);
        if (!TextUtils.isEmpty(page.id)) {
          dataStore.updateEdited(true, page.contentId, project.id);
        }
      } else if (page.type == 4) {
        // A local option image is preferred over its URL; with neither, the editor gets null.
        if (!TextUtils.isEmpty(page.optionImagePath)){
          view.showEditOption(elementindex, page.key, page.optionLabel, page.optionImagePath);
        } else if (!TextUtils.isEmpty(page.optionImageUrl)){
          view.showEditOption(elementindex, page.key, page.optionLabel, page.optionImageUrl);
        } else {
          view.showEditOption(elementindex, page.key, page.optionLabel, null);
        }
        if (!TextUtils.isEmpty(page.id)) {
          dataStore.updateEdited(true, page.contentId, project.id);
        }
      }
    }
  }

  /**
   * Both indexes must be valid. Swapping 0 and 2 in [A, B, C] gives [C, B, A], and updatePositions
   * then stores C at 0, B at 1 and A at 2.
   */
  public void swapItems(int from, int to) {
    Collections.swap(items, from, to);
    Collections.swap(pages, from, to);
    updatePositions();
  }

  public void publish() {
    if (isViewAttached()) {
      // Reads the story again so the cover reflects later writes; the local cover file wins over
      // the cover URL.
      StoryInfo project = StoryDao.getInstance(view.getContext()).getStory(this.project.id);
      ArrayList<PostStoryItem> previewItems = new ArrayList<>();
      PostStoryItem headerItem = new PostStoryItem(PostStoryItem.TYPE.COVER);
      headerItem.coverTitle = project.title;
      if (!TextUtils.isEmpty(project.coverFile)) {
        headerItem.imagePath = project.coverFile;
      } else {
        headerItem.imagePath = project.coverUrl;
      }
      previewItems.add(headerItem);
      StoryContentDao db1 = StoryContentDao.getInstance(view.getContext());
      // Contents come from a fresh store read, not from pages, so the preview follows stored
      // positions.
      ArrayList<StoryContentModel.StoryContentItem> elements = db1.getContents(this.project.id);
      for (StoryContentModel.StoryContentItem page : elements) {
        PostStoryItem previewItem = toPostStoryItem(page);
        previewItems.add(previewItem);
      }
      PostStoryItem footerItem = new PostStoryItem(PostStoryItem.TYPE.FOOTER);
      previewItems.add(footerItem);
      view.showPreview(previewItems, this.project.storyType);
    }
  }

  public void openPreview() {
    if (isViewAttached()) {
      view.openPreview(this.project.id);
    }
  }

  /**
   * One database write per row: each row's index in pages becomes its stored position, keeping
   * positions 0 to n-1.
   */
  private void updatePositions() {
    int position = 0;
    for (StoryContentModel.StoryContentItem page : pages) {
      StoryContentDao.getInstance(view.getContext()).updateContentPosition(position, page.contentId, this.project.id);
      position++;
    }
  }

  /**
   * Types 2, 3 and 4 map to video, audio and option, 1 to image, and anything else to text. Local
   * paths win over URLs, video keeps only the YouTube URL, and every item gets text, with null
   * turned into "".
   */
  private PostStoryItem toPostStoryItem(StoryContentModel.StoryContentItem page) {
    PostStoryItem previewItem;
    if (page.type == 2) {
      previewItem = new PostStoryItem(PostStoryItem.TYPE.VIDEO_ITEM);
      previewItem.videoItemYTUrl = page.youtubeUrl;
    } else if (page.type == 1) {
      previewItem = new PostStoryItem(PostStoryItem.TYPE.IMAGE);
      previewItem.imagePath = TextUtils.isEmpty(page.imagePath) ? page.imageUrl : page.imagePath;
      previewItem.imagePathOri = TextUtils.isEmpty(page.imagePath) ? page.imageUrl : page.imagePath;
    } else if (page.type == 3) {
      previewItem = new PostStoryItem(PostStoryItem.TYPE.AUDIO);
      previewItem.label = page.title;
      previewItem.mediaPath = page.audioPath;
    } else if (page.type == 4) {
      previewItem = new PostStoryItem(PostStoryItem.TYPE.OPTION);
      previewItem.key = page.key;
      previewItem.label = page.optionLabel;
      previewItem.imagePath = TextUtils.isEmpty(page.optionImagePath) ? page.optionImageUrl : page.optionImagePath;
    } else {
      previewItem = new PostStoryItem(PostStoryItem.TYPE.TEXT);
    }

    previewItem.text = page.text == null ? "" : page.text;
    return previewItem;
  }
}
