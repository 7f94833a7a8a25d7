/*
 * Runs the screen where a user builds a story, a video post or a poll as a list of items and then
 * posts it. Intent extras pick new or edit mode and the feed kind. The list is seeded from them,
 * and the code treats index 0 as the cover header and the last index as a kind-specific footer.
 * Every item the user adds goes just before that footer. Picker helpers, the trimmer, metadata
 * dialogs and an in-place frame picker fill items through callbacks, with onActivityResult feeding
 * each helper. Posting opens a settings dialog, stores its choices in fields, then hands the list
 * to one of three poster classes, compressing a local video first.
 */
package com.elveria.app.feature.story_maker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BillionsApplication;
import com.elveria.app.StoryPreviewActivity;
import com.elveria.app.feature.story_maker.add_media.MediaPickerHelper;
import com.elveria.app.feature.story_maker.CompressContract.CompressCallback;
import com.elveria.app.feature.story_maker.CompressContract.CompressView;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageLauncher;
import com.elveria.app.feature.story_maker.trimmer.VideoTrimLauncher;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.DividerItemDecoration;
import com.elveria.app.util.StoryPoster;
import com.elveria.app.util.StoryPoster2;
import com.elveria.app.util.StoryVideoPoster;
import com.elveria.app.util.StringUtils;
import com.elveria.app.view.AddMenuView;
import com.elveria.app.view.LoadingDialog;
import com.elveria.app.view.MediaMetadataDialog;
import com.elveria.app.view.PollingOptionDialog;
import com.elveria.app.view.PostStoryDialog;
import com.elveria.app.view.SimpleBarView;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.ActivityUtils;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.FileUtils;
import com.elveria.lib.util.ImageUtils;
import com.elveria.lib.view.XTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.CallbackManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Also serves as the compress view's callback target. Its compress methods at the end open and
 * update a loading dialog, and when a path is reported through showPath, the video post goes out.
 */
public class CreateStoryActivity extends AppCompatActivity implements CompressCallback {

    @BindView(R.id.rv_add_stories)
    RecyclerView mRvAddStories;
    @BindView(R.id.tv_feed_bar)
    SimpleBarView mTvFeedBar;
    /**
     * Owns the editable item list. Code here reads index 0 as the cover header and the last index
     * as the footer, so inserts must keep both ends in place.
     */
    CreateStoryAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Non-null only while the frame picker overlay is attached to the content view. onBackPressed
     * and the overlay's own click handler remove it and reset this to null.
     */
    View frameView;
    Dialog discardDialog;
    /**
     * Created in onCreate. It is handed to each poster and receives every activity result, so it
     * must exist before any result or post arrives.
     */
    CallbackManager callbackManager;
    /**
     * Chooses the title, the footer item and which posting path runs. In edit mode initIntentData
     * overwrites the extra with a kind derived from the feed.
     */
    AddMenuView.AddMenuType feedType;

    // edit params
    public int generateType; // 1 : new story, 2 : update story
    public Feed feed;
    /**
     * Stays null for a new story. Each poster receives it, so a non-null value carries the id of
     * the feed being edited.
     */
    String feedId;
    /**
     * Starts as the edited feed's meta. A result for request code 3715 replaces it, and postStory
     * passes it to the video poster.
     */
    public String feedMeta;
    String userId;

    /**
     * Set only when a trimmed video comes back. A non-empty value makes a video post compress
     * first and also gives the frame picker its data source.
     */
    String videoPath;
    Intent intent;

    // -- compress --
    CompressView presenter;
    /**
     * Fresh output file path created alongside each trimmed video. The presenter gets it together
     * with videoPath when posting.
     */
    String compressedVideoPath;
    // -- end compress --

    // -- post params --
    String postTitle;
    /**
     * These post settings are written together in the post dialog's callback, right before a
     * poster is built from them. They hold no meaning before the user confirms that dialog.
     */
    boolean isPrivate;
    boolean commentsEnabled;
    boolean whispersEnabled;
    boolean multiQuestion;
    boolean sponsored;
    boolean allowSharing;
    String category;
    String price;
    // -- end post params --

    // -- pickers --
    MediaPickerHelper mediaPicker;
    /**
     * Only the most recent launcher is kept. onActivityResult forwards results to whichever one is
     * stored here, so starting a new pick replaces the receiver of the earlier one.
     */
    SelectedImageLauncher imagePicker;
    VideoTrimLauncher videoPicker;
    /**
     * Shared by setState and showLoading, which both replace it. hideLoading and setState(false)
     * dismiss whichever dialog was opened last.
     */
    LoadingDialog progressDialog;
    // -- end pickers --

    private CreateStoryAdapter.ItemActionListener adapterListener = new CreateStoryAdapter.ItemActionListener() {
        // Dispatches an add request by item type. Media types first go through a picker or dialog
        // and are inserted from its callback. Any other type is inserted straight away as an empty
        // item before the footer.
        @Override
        public void addItem(PostStoryItem.TYPE type, int... positions) {
            // Cover and image picks both use request code 10000. Results are told apart only by
            // which helper instance is stored in mediaPicker when the result comes back.
            if (type == PostStoryItem.TYPE.COVER) {
                mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        setCoverImage(uri);
                    }


                });
                mediaPicker.startFromActivity(CreateStoryActivity.this, 10000);
            } else if (type == PostStoryItem.TYPE.IMAGE) {
                mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        addImageItem(uri);
                    }


                });
                mediaPicker.startFromActivity(CreateStoryActivity.this, 10000);
            } else if (type == PostStoryItem.TYPE.VIDEO) {
                // The VIDEO type fills the footer item itself rather than adding a new row, so it
                // has its own flow.
                pickVideo();
            } else if (type == PostStoryItem.TYPE.FOOTER_OPTION) {
                // Called with no position, showOptionEditor creates a new poll option instead of
                // editing one.
                showOptionEditor();
            } else if (type == PostStoryItem.TYPE.AUDIO){
                // The picked file's path goes to the metadata dialog, and the AUDIO item is built
                // only once the user saves that dialog. Cancelling adds nothing.
                ActivityUtils.pickFile("audio/*", new ActivityUtils.FilePickListener() {
                    @Override
                    public void onFilePicked(final File file) {
                        MediaMetadataDialog.showMetadata(CreateStoryActivity.this, file.getPath(), new MediaMetadataDialog.MediaMetadataListener() {
                            @Override
                            public void onMetadataSaved(String artist, String title, String desc, String price) {
                                // The meta JSON keeps only artist and title. Desc and price go
                                // into separate item fields, and the label shows them joined, for
                                // example "Artist - Song".
                                JsonObject meta = new JsonObject();
                                meta.addProperty("artist", artist);
                                meta.addProperty("title", title);

                                PostStoryItem newItem = new PostStoryItem(PostStoryItem.TYPE.AUDIO);
                                newItem.label = artist + " - " + title;
                                newItem.meta = meta.toString();
                                newItem.mediaPath = file.getPath();
                                newItem.desc = desc;
                                newItem.price = price;
                                newItem.title = title;

                                // Appending and then swapping the last two slots puts the new item
                                // before the footer. For example, [HEADER, FOOTER] becomes
                                // [HEADER, FOOTER, AUDIO] and then [HEADER, AUDIO, FOOTER].
                                adapter.getItems().add(newItem);
                                int lastPosition = adapter.getItems().size() - 1;
                                Collections.swap(adapter.getItems(), lastPosition, lastPosition-1);
                                adapter.notifyDataSetChanged();
                                mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);
                            }
                        });
                    }
                });

            } else if (type == PostStoryItem.TYPE.VIDEO_ITEM) {
                // Unlike VIDEO, this adds a separate video row that goes through trimming and a
                // metadata dialog.
                pickVideoItem();
            } else {
                // Inserting at size-1 puts the item directly before the footer. With [HEADER,
                // TEXT, FOOTER], the new item lands at index 2 and the footer moves to 3.
                adapter.getItems().add(adapter.getItems().size() - 1, new PostStoryItem(type));
                adapter.notifyDataSetChanged();
                mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);
            }
        }

        // Reopens the dialog that created an item, prefilled from that item, and writes the saved
        // values back in place. Only VIDEO_ITEM, AUDIO and OPTION are handled; other types do
        // nothing.
        @Override
        public void editItem(PostStoryItem.TYPE type, final int position) {
            // The item is read before the dialog opens so its current meta, desc and price can
            // prefill the fields.
            final PostStoryItem item = adapter.getItems().get(position);
            if (type == PostStoryItem.TYPE.VIDEO_ITEM){
                String artist = "";
                String title = "";
                if (!TextUtils.isEmpty(item.meta)){
                    // If the meta is not valid JSON, an exception is thrown here and swallowed. The
                    // dialog then opens with empty strings; a missing key gives an empty string.
                    try{
                        JsonObject meta = new Gson().fromJson(item.meta, JsonObject.class);
                        artist = meta.get("artist") != null && !meta.get("artist").isJsonNull() ? meta.get("artist").getAsString() : "";
                        title = meta.get("title") != null && !meta.get("title").isJsonNull() ? meta.get("title").getAsString() : "";
                    } catch (Exception e){
                    }
                }

                // The listener closes over position, not the list, so the row must still be at
                // that index when the user saves.
                MediaMetadataDialog.showWithValues(CreateStoryActivity.this, artist, title, item.desc, item.price,
                        new MediaMetadataDialog.MediaMetadataListener() {
                            @Override
                            public void onMetadataSaved(String artist, String title, String desc, String price) {
                                JsonObject meta = new JsonObject();
                                meta.addProperty("artist", artist);
                                meta.addProperty("title", title);

                                // The item is fetched again by position when saved, and it is
                                // updated in place. Only that row is redrawn, through
                                // notifyItemChanged.
                                PostStoryItem item = adapter.getItems().get(position);
                                item.label = artist + " - " + title;
                                item.meta = meta.toString();
                                item.desc = desc;
                                item.price = price;
                                item.title = title;
                                adapter.notifyItemChanged(position);
                            }
                        });

            } else if (type == PostStoryItem.TYPE.AUDIO){
                // Same parse-and-prefill as the VIDEO_ITEM branch above. A missing or invalid meta
                // leaves artist and title empty.
                String artist = "";
                String title = "";
                if (!TextUtils.isEmpty(item.meta)){
                    try{
                        JsonObject meta = new Gson().fromJson(item.meta, JsonObject.class);
                        artist = meta.get("artist") != null && !meta.get("artist").isJsonNull() ? meta.get("artist").getAsString() : "";
                        title = meta.get("title") != null && !meta.get("title").isJsonNull() ? meta.get("title").getAsString() : "";
                    } catch (Exception e){
                    }
                }

                MediaMetadataDialog.showWithValues(CreateStoryActivity.this, artist, title, item.desc, item.price,
                        new MediaMetadataDialog.MediaMetadataListener() {
                            @Override
                            public void onMetadataSaved(String artist, String title, String desc, String price) {
                                JsonObject meta = new JsonObject();
                                meta.addProperty("artist", artist);
                                meta.addProperty("title", title);

                                PostStoryItem item = adapter.getItems().get(position);
                                item.label = artist + " - " + title;
                                item.meta = meta.toString();
                                item.desc = desc;
                                item.price = price;
                                item.title = title;
                                adapter.notifyItemChanged(position);
                            }
                        });

            } else if (type == PostStoryItem.TYPE.OPTION) {
                // With a position, the option editor edits the existing OPTION item instead of
                // inserting a new one.
                showOptionEditor(position);
            }
        }

        // Forwards to the activity's own method, which asks for confirmation before removing
        // anything.
        @Override
        public void confirmDeleteItem(int position) {
            CreateStoryActivity.this.confirmDeleteItem(position);
        }
    };

    /**
     * Binding has to come first so the bound views exist, and initIntentData has to run before
     * initViews, which reads generateType, feedType and feed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_story);

        ButterKnife.bind(this);
        // The presenter is created before any view work because the video flows and the post
        // dialog call it later.
        presenter = new VideoCompressPresenter(this);
        ActivityUtils.attach(this);

        initIntentData();
        initViews();

        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Sends a screen view on every resume. An edit of a feed with an id is reported under a
     * per-feed edit screen name, and everything else under the story maker screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (generateType == 2 && feed != null && !TextUtils.isEmpty(feed.id))
            BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.storyEditScreen(feed.id));
        else
            BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.STORY_MAKER);
    }

    /**
     * In edit mode the feed extra must be present, since its fields are read without a null check.
     * The feed kind is then worked out from the feed, and the feed_type extra is not used.
     */
    private void initIntentData() {
        userId = AppInfo.getId();
        intent = getIntent();
        feedType = (AddMenuView.AddMenuType) intent.getSerializableExtra("feed_type");
        generateType = intent.getIntExtra("generate_type", 1);
        if (generateType == 2) {
            feed = intent.getParcelableExtra("feed");
            // Kind rules: if neither video nor youtube is set, a non-empty question_type means
            // POLLING and otherwise STORY. If either one is set, the kind is VIDEO.
            if (TextUtils.isEmpty(feed.video) && TextUtils.isEmpty(feed.youtube)) {
                if (!TextUtils.isEmpty(feed.question_type)) {
                    feedType = AddMenuView.AddMenuType.POLLING;
                } else {
                    feedType = AddMenuView.AddMenuType.STORY;
                }
            } else {
                feedType = AddMenuView.AddMenuType.VIDEO;
            }
            feedId = feed.id;
            feedMeta = feed.meta;
        }
    }

    /**
     * Builds the title from mode and kind, for example "Edit " plus the video string. It then
     * fills the list: the feed's items in edit mode, or a single header in new mode. Finally it
     * appends the footer for the kind.
     */
    private void initViews() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvAddStories.setLayoutManager(layoutManager);
        // set adapter
        adapter = new CreateStoryAdapter(this);
        mRvAddStories.setAdapter(adapter);

        String newStuff;
        if (generateType == 2) {
            newStuff = getString(R.string.edit) + " ";
        } else {
            newStuff = getString(R.string.new_stuff) + " ";
        }
        String title;
        if (feedType == AddMenuView.AddMenuType.VIDEO) {
            title = newStuff + getString(R.string.video);
        } else if (feedType == AddMenuView.AddMenuType.POLLING) {
            title = newStuff + getString(R.string.polling);
        } else {
            title = newStuff + getString(R.string.story);
        }
        mTvFeedBar.titleView.setText(title);

        // A new story starts with one HEADER whose image path comes from the image_modified extra,
        // if that extra was sent.
        if (generateType == 2) {
            adapter.setItems(feed.contentArray);
        } else {
            adapter.getItems().add(new PostStoryItem(PostStoryItem.TYPE.HEADER));
            adapter.getItems().get(0).imagePath = intent.getStringExtra("image_modified");
        }

        // add the footer item for the feed type
        if (feedType == AddMenuView.AddMenuType.VIDEO) {
            PostStoryItem item = new PostStoryItem(PostStoryItem.TYPE.VIDEO);
            // When editing a video feed, the footer shows the existing video: a stored video path
            // takes priority, and otherwise a watch URL is built from the youtube id.
            if (generateType == 2) {
                if (!TextUtils.isEmpty(feed.video)) {
                    item.imagePath = feed.video;
                } else if (!TextUtils.isEmpty(feed.youtube)) {
                    item.youtubeLink = StringUtils.buildWatchUrl(feed.youtube);
                }
            }
            adapter.getItems().add(item);
        } else if (feedType == AddMenuView.AddMenuType.POLLING) {
            adapter.getItems().add(new PostStoryItem(PostStoryItem.TYPE.FOOTER_OPTION));
        } else {
            adapter.getItems().add(new PostStoryItem(PostStoryItem.TYPE.FOOTER));
        }
        adapter.notifyDataSetChanged();
        // The listener is attached only after the list is complete, so no add or edit request can
        // arrive while the list is still being built.
        adapter.setListener(adapterListener);
    }

    /**
     * Asks before removing the row at position. Only on YES is the item removed, and for IMAGE
     * items the local image file is deleted first.
     */
    private void confirmDeleteItem(final int position) {
        YesNoDialog dialog = new YesNoDialog(this);
        dialog.setContent(getString(R.string.confirmation), getString(R.string.delete_this_content), new YesNoDialog.YesNoListener() {
            @Override
            public void onClick(YesNoDialog.ButtonResult which) {
                if (which == YesNoDialog.ButtonResult.YES) {
                    PostStoryItem item = adapter.getItems().get(position);
                    // Of all the item types, only IMAGE items have their file deleted here. Other
                    // media paths are left on disk.
                    if (item.type == PostStoryItem.TYPE.IMAGE) {
                        File file = new File(item.imagePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    adapter.removeItem(position);
                } else {
                    // Any other answer triggers a full redraw, which puts back rows the adapter
                    // may have hidden or moved while asking.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.setButtonVisibility(getString(R.string.delete), getString(R.string.cancel));
        dialog.setCloseVisible(true);
        dialog.show();
    }

    /**
     * Hands the picked image to the selection launcher. The path it returns replaces the header's
     * image at index 0, and the list scrolls to the top.
     */
    private void setCoverImage(Uri uri) {
        imagePicker = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
            @Override
            public void onImageSelected(String path) {
                adapter.getItems().get(0).imagePath = path;
                adapter.notifyDataSetChanged();
                mRvAddStories.smoothScrollToPosition(0);
            }
        });
        imagePicker.launch(this, uri);
    }

    /**
     * Runs the picked image through the selection launcher, then inserts the resulting file as a
     * new IMAGE item before the footer, using the append-and-swap step.
     */
    private void addImageItem(Uri uri) {
        imagePicker = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
            @Override
            public void onImageSelected(String path) {
                PostStoryItem newItem = new PostStoryItem(PostStoryItem.TYPE.IMAGE);
                newItem.imagePath = path;
                adapter.getItems().add(newItem);
                int lastPosition = adapter.getItems().size() - 1;
                Collections.swap(adapter.getItems(), lastPosition, lastPosition-1);
                adapter.notifyDataSetChanged();
                mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);
            }
        });
        imagePicker.launch(this, uri);
    }

    // === pick video ===
    private void pickVideo() {
        // The picker can return either a local video, which goes on to trimming, or a YouTube
        // link. The link is written into the footer item, and the user is then offered the YouTube
        // thumbnail as the cover.
        mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
            @Override
            public void onVideoSelected(Uri uri) {
                String path = FileUtils.getPath(CreateStoryActivity.this, uri);
                processPickedVideo(path);
            }

            @Override
            public void onYoutubeSelected(String link) {
                // The footer is the last item, so this sets the link on the VIDEO footer without
                // adding a row.
                adapter.getItems().get(adapter.getItems().size() - 1).youtubeLink = link;
                adapter.notifyDataSetChanged();
                mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);
                offerYoutubeCover(StringUtils.extractVideoId(link));
            }
        });
        mediaPicker.startFromActivity(this, 10001);
    }

    /**
     * Trims the chosen video and records the trimmed file as the video to post. It sets videoPath
     * and compressedVideoPath, the header's videoPathOri and the footer's image paths, then offers
     * to pick a cover from the video's frames.
     */
    private void processPickedVideo(final String path) {
        videoPicker = new VideoTrimLauncher(new VideoTrimLauncher.TrimCallback() {
            @Override
            public void onTrimmed(Uri uri) {
                // videoPath has to be set before the cover prompt, because showVideoFramePicker
                // and every frame task read from it.
                videoPath = uri.getPath();
                compressedVideoPath = StoryMakerUtil.createStoryFilePath(CreateStoryActivity.this, "_compressed.mp4");
                adapter.getItems().get(0).videoPathOri = videoPath;
                adapter.getItems().get(adapter.getItems().size() - 1).imagePath = videoPath;
                adapter.getItems().get(adapter.getItems().size() - 1).imagePathOri = videoPath;
                adapter.notifyDataSetChanged();
                mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);

                // Answering YES opens the frame picker overlay. Answering no keeps the current
                // cover.
                YesNoDialog dialog = new YesNoDialog(CreateStoryActivity.this);
                dialog.setContent("Add cover", "Do you want to pick one of this video thumbnails as this story cover?", new YesNoDialog.YesNoListener() {
                    @Override
                    public void onClick(YesNoDialog.ButtonResult which) {
                        if (which == YesNoDialog.ButtonResult.YES){
                            showVideoFramePicker();
                        }
                    }
                });
                dialog.setButtonVisibility("Yes", "No");
                dialog.setCloseVisible(true);
                dialog.show();

            }
        });
        videoPicker.launch(this, path);
    }

    /**
     * On YES, uses the YouTube thumbnail as the cover. It first looks for a cached JPEG named
     * after the video id in the cache directory. If that file exists it is reused; otherwise the
     * thumbnail is downloaded, saved to that name and then used.
     */
    private void offerYoutubeCover(final String ytId){
        YesNoDialog dialog = new YesNoDialog(this);
        dialog.setContent("Add cover", "Do you want to use this youtube thumbnails as this story cover?", new YesNoDialog.YesNoListener() {
            @Override
            public void onClick(YesNoDialog.ButtonResult which) {
                if (which == YesNoDialog.ButtonResult.YES){
                    final String coverPath = getContext().getCacheDir() + File.separator + ytId + ".jpg";
                    // For example, an id "abc" maps to <cacheDir>/abc.jpg. The same id asked for
                    // again skips the download.
                    boolean isCached = new File(coverPath).exists();
                    if (isCached){
                        File file = new File(coverPath);
                        Uri uri = Uri.fromFile(file);
                        setCoverImage(uri);
                    } else {
                        Glide.with(getContext()).asBitmap()
                                .load(StringUtils.buildThumbnailUrl(ytId))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The thumbnail is saved at JPEG quality 100 to coverPath.
                                        // The cover is set only after the save reports a path, and
                                        // a null bitmap sets nothing.
                                        if (resource != null){
                                            ImageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, resource,
                                                    coverPath, new ImageUtils.OnImageSavedListener() {
                                                @Override
                                                public void onSaved(String path) {
                                                    Uri uri = Uri.fromFile(new File(path));
                                                    setCoverImage(uri);
                                                }
                                            });
                                        }
                                    }
                                });
                    }

                }
            }
        });
        dialog.setButtonVisibility("Yes", "No");
        dialog.setCloseVisible(true);
        dialog.show();
    }

    /**
     * Adds a VIDEO_ITEM in front of the footer. The path recorded as the trimmed media path is the
     * path of the trimmed output.
     */
    private void addVideoItem(final String path){
        // The path given to the trimmer is the original file, and the trimmed output comes back as
        // a URI in onTrimmed.
        videoPicker = new VideoTrimLauncher(new VideoTrimLauncher.TrimCallback() {
            @Override
            public void onTrimmed(final Uri uri) {
                // The metadata dialog reads the original path, not the trimmed output. The item is
                // created only when the dialog is saved.
                MediaMetadataDialog.showMetadata(CreateStoryActivity.this, path, new MediaMetadataDialog.MediaMetadataListener() {
                    @Override
                    public void onMetadataSaved(String artist, String title, String desc, String price) {

                        PostStoryItem newItem = new PostStoryItem(PostStoryItem.TYPE.VIDEO_ITEM);
                        newItem.videoItemTitle = title;
                        newItem.videoItemArtist = artist;
                        // Trimmed media paths take priority over remote URLs when postStoryItems
                        // picks the media to upload.
                        newItem.videoItemTrimmedMediaPath = uri.getPath();

                        JsonObject meta = new JsonObject();
                        meta.addProperty("artist", artist);
                        meta.addProperty("title", title);
                        newItem.meta = meta.toString();
                        newItem.desc = desc;
                        newItem.price = price;
                        newItem.title = title;

                        // Inserted before the footer with the same append-and-swap step used for
                        // images and audio.
                        adapter.getItems().add(newItem);
                        int lastPosition = adapter.getItems().size() - 1;
                        Collections.swap(adapter.getItems(), lastPosition, lastPosition-1);
                        adapter.notifyDataSetChanged();
                        mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);
                    }
                });

            }
        });
        videoPicker.launch(this, path);
    }

    /**
     * The local branch adds a trimmed VIDEO_ITEM row. A YouTube link goes to the presenter, whose
     * result comes back through showItem.
     */
    private void pickVideoItem(){
        mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
            @Override
            public void onVideoSelected(Uri uri) {
                String path = FileUtils.getPath(CreateStoryActivity.this, uri);
                addVideoItem(path);
            }

            @Override
            public void onYoutubeSelected(String link) {
                presenter.showVideoPath(link);
            }
        });
        mediaPicker.startFromActivity(this, 10001);
    }
    // === end videos ===

    // === polling option ===
    void showOptionEditor(final int... position){
        // The varargs position is either empty, which creates a new option, or holds one index,
        // which edits the option at that index.
        PollingOptionDialog optionDialog = new PollingOptionDialog();
        if (position.length > 0){
            final PostStoryItem item = adapter.getItems().get(position[0]);
            optionDialog.setValues(item.key, item.label, item.imagePath);
            optionDialog.setListener(new PollingOptionDialog.PollingOptionListener() {
                @Override
                public void onOptionSaved(String key, String label, String imageUrl) {
                    item.key = key;
                    item.label = label;
                    item.imagePath = imageUrl;
                    // The item is already changed in place, so setting it back at the same index
                    // is only a no-op write before the row is redrawn.
                    adapter.getItems().set(position[0], item);
                    adapter.notifyItemChanged(position[0]);
                }
            });
        } else {
            optionDialog.setListener(new PollingOptionDialog.PollingOptionListener() {
                @Override
                public void onOptionSaved(String key, String label, String imageUrl) {

                    PostStoryItem item = new PostStoryItem(PostStoryItem.TYPE.OPTION);
                    item.key = key;
                    item.label = label;
                    item.imagePath = imageUrl;
                    // New options go in before the FOOTER_OPTION item, so that footer stays last.
                    adapter.getItems().add(adapter.getItems().size() - 1, item);
                    adapter.notifyDataSetChanged();
                    mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);
                }
            });
        }
        optionDialog.show(getSupportFragmentManager(), null);
    }
    // === end polling ===

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with code 3714 carry an item index and image meta for that item. If the index
        // extra is missing, it defaults to 0, the header.
        if (resultCode == RESULT_OK && requestCode == 3714) {
            int position = data.getIntExtra("EXTRA_SELECTED_ITEM", 0);
            adapter.getItems().get(position).meta = data.getStringExtra("EXTRA_IMAGE_META");
            adapter.notifyDataSetChanged();
        } else if (resultCode == RESULT_OK && requestCode == 3715) {
            // A result with code 3715 replaces feedMeta, which a later video post sends.
            feedMeta = data.getStringExtra("EXTRA_VIDEO_META");
        }

        // Every result then goes to every stored helper, to ActivityUtils and to the callback
        // manager, whatever its code. Each receiver's own handling decides whether it acts.
        if (mediaPicker != null)
            mediaPicker.handleResult(requestCode, resultCode, data);

        if (imagePicker != null)
            imagePicker.handleResult(requestCode, resultCode, data);

        if (videoPicker != null)
            videoPicker.onActivityResult(requestCode, resultCode, data);

        ActivityUtils.onActivityResult(requestCode, resultCode, data);


        callbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // === actions ===
    @OnClick({R.id.btn_right, R.id.btn_preview, R.id.btn_left})
    @Optional
    public void actionClick(View v) {
        // Posting and preview both need adapter.isPostable() to be true. If it is false, the tap
        // does nothing except send the analytics event below.
        if (v.getId() == R.id.btn_right){
            if (adapter.isPostable()){
                showPostDialog();
            }
        } else if (v.getId() == R.id.btn_preview){
            // preview story before posting
            if (adapter.isPostable()){
                ArrayList<PostStoryItem> items = new ArrayList<>();
                // Copies the items into an ArrayList so the list can go into the intent as a
                // Parcelable list extra.
                items.addAll(adapter.getItems());
                Intent intent = new Intent(this, StoryPreviewActivity.class);
                // The preview screen gets a snapshot of the current items and the feed kind. Edits
                // it makes are not read back here.
                intent.putParcelableArrayListExtra("story", items);
                intent.putExtra("menu", feedType);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_left){
            onBackPressed();
        }

        // Every tap on these buttons is logged, under the per-feed edit name when editing a feed
        // with an id and otherwise under the story maker name.
        if (generateType == 2 && feed != null && !TextUtils.isEmpty(feed.id)) {
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyEditScreen(feed.id),
                    AnalyticsEvents.getViewLabel(v), null, null);
        } else {
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.STORY_MAKER,
                    AnalyticsEvents.getViewLabel(v), null, null);
        }
    }

    /**
     * Hides the soft keyboard when an up or move event falls outside the focused EditText. Focused
     * views whose class lives in android.webkit are left alone. The event is always passed on
     * afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v != null
                && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText
                && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // This converts raw screen coordinates into the parent coordinate space used by
            // getLeft and getRight. For example, a view at screen x 100 with left 20, touched at
            // raw x 90, gives x = 90 + 20 - 100 = 10, which is less than 20 and so counts as
            // outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
                    || y > v.getBottom()) {

                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                        .getApplicationWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // === show post dialog ===
    private void showPostDialog() {

        // When editing, the dialog is prefilled from the feed. Multi-answer means question_type
        // starts with "multi", and sponsored means the sponsored field is non-empty and not "{}".
        // A new post starts as public with comments on and the rest off.
        PostStoryDialog postDialog = new PostStoryDialog();
        if (feed != null) {
            // The cover title always comes from index 0, so the header must sit there.
            postDialog.setStoryOptions(feed.is_private, adapter.getItems().get(0).coverTitle,
                    !feed.disable_comments, feed.enable_whispers,
                    !TextUtils.isEmpty(feed.question_type) && feed.question_type.startsWith("multi"),
                    !TextUtils.isEmpty(feed.sponsored) && !feed.sponsored.equals("{}"),
                    feed.category, feed.price);
        } else {
            postDialog.setStoryOptions(false, adapter.getItems().get(0).coverTitle, true, false, false, false, null, null);
        }
        postDialog.setListener(new PostStoryDialog.OnPostListener() {
            @Override
            public void onPostStory(boolean isPrivate, String title, boolean allowComment, boolean allowWhispers,
                                    boolean allowMultiAnswer, boolean isSponsored, String category, boolean allowSharing, String price) {
                postTitle = title;
                CreateStoryActivity.this.isPrivate = isPrivate;
                commentsEnabled = allowComment;
                whispersEnabled = allowWhispers;
                multiQuestion = allowMultiAnswer;
                sponsored = isSponsored;
                CreateStoryActivity.this.category = category;
                CreateStoryActivity.this.allowSharing = allowSharing;
                CreateStoryActivity.this.price = price;

                // A VIDEO post with a local trimmed file goes through compression, and postStory
                // runs once showPath is called. Without a local file, for a YouTube link or an
                // unchanged edit, it posts at once with a null path.
                if (feedType == AddMenuView.AddMenuType.VIDEO) {
                    if (!TextUtils.isEmpty(videoPath))
                        presenter.showCompressResult(videoPath, compressedVideoPath);
                    else
                        postStory(null);
                } else if (feedType == AddMenuView.AddMenuType.STORY) {
                    postStoryItems();
                } else if (feedType == AddMenuView.AddMenuType.POLLING){
                    postPolling();
                }
            }

        });
        // Poll posts tell the dialog, through an is_polling argument, that it is configuring a
        // poll.
        if (feedType == AddMenuView.AddMenuType.POLLING){
            Bundle args = new Bundle();
            args.putBoolean("is_polling", true);
            postDialog.setArguments(args);
        }
        postDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Builds the cover from the first HEADER item and the YouTube id from the first VIDEO item
     * that has a link. It then starts the video poster with path, the compressed file or null, and
     * the stored post settings.
     */
    private void postStory(String path) {
        StoryVideoPoster.StoryCover cover = new StoryVideoPoster.StoryCover();
        for (PostStoryItem item : adapter.getItems()) {
            if (item.type == PostStoryItem.TYPE.HEADER) {
                cover.text = item.coverTitle;
                cover.coverId = item.id;
                // An image path that starts with "http" is already uploaded and is sent only by
                // id. Only a local path is passed as a file to upload.
                if (item.imagePath != null && !item.imagePath.startsWith("http")) {
                    cover.coverPath = item.imagePath;
                }
                break;
            }
        }
        String youtubeId = null;
        for (PostStoryItem item : adapter.getItems()) {
            if (item.type == PostStoryItem.TYPE.VIDEO) {
                if (!TextUtils.isEmpty(item.youtubeLink)) {
                    youtubeId = StringUtils.extractVideoId(item.youtubeLink);
                    break;
                }
            }
        }
        StoryVideoPoster poster = new StoryVideoPoster(this, feedId, cover, path, category, postTitle, isPrivate,
                commentsEnabled, whispersEnabled, youtubeId, feedMeta, sponsored, allowSharing, price);
        poster.setCallbackManager(callbackManager);
        // On success the activity returns RESULT_OK and closes. If aborted, it stays open so the
        // user can try again.
        poster.start(new StoryVideoPoster.VideoStoryPostListener() {
            @Override
            public void onFinished() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAborted() {

            }
        });
    }

    /**
     * Converts the list into poster items: TEXT carries text; IMAGE carries id, path and caption
     * meta; AUDIO and VIDEO_ITEM carry media fields. Header, footer and any other type are
     * skipped, and list order is kept.
     */
    private void postStoryItems() {
        StoryPoster2.CoverInfo coverInfo = new StoryPoster2.CoverInfo();
        for (PostStoryItem item : adapter.getItems()) {
            if (item.type == PostStoryItem.TYPE.HEADER) {
                coverInfo.text = item.coverTitle;
                coverInfo.coverId = item.id;
                if (item.imagePath != null && !item.imagePath.startsWith("http")) {
                    coverInfo.coverPath = item.imagePath;
                }
                break;
            }
        }
        ArrayList<StoryPoster2.StoryItem> storyItems = new ArrayList<>();
        for (PostStoryItem item : adapter.getItems()) {
            if (item.type == PostStoryItem.TYPE.TEXT) {
                StoryPoster2.StoryItem storyItem = new StoryPoster2.StoryItem();
                storyItem.text = item.text;
                storyItems.add(storyItem);
            } else if (item.type == PostStoryItem.TYPE.IMAGE) {
                StoryPoster2.StoryItem storyItem = new StoryPoster2.StoryItem();
                storyItem.imageId = item.id;
                storyItem.imagePath = item.imagePath;
                storyItem.imageCaption = item.meta;
                storyItems.add(storyItem);
            } else if (item.type == PostStoryItem.TYPE.AUDIO){
                StoryPoster2.StoryItem storyItem = new StoryPoster2.StoryItem();
                // For media items the fields are mapped across: desc goes to mediaSubtitle, price
                // to mediaCategory and title to mediaLink.
                storyItem.mediaId = item.id;
                storyItem.mediaPath = item.mediaPath;
                storyItem.mediaCaption = item.meta;
                storyItem.mediaSubtitle = item.desc;
                storyItem.mediaCategory = item.price;
                storyItem.mediaLink = item.title;
                storyItems.add(storyItem);
            } else if (item.type == PostStoryItem.TYPE.VIDEO_ITEM){
                StoryPoster2.StoryItem storyItem = new StoryPoster2.StoryItem();
                storyItem.mediaId = item.id;
                // The media source is the trimmed local file if one exists, otherwise the stored
                // video URL. If neither is set, mediaPath stays null.
                if (!TextUtils.isEmpty(item.videoItemTrimmedMediaPath)){
                    storyItem.mediaPath = item.videoItemTrimmedMediaPath;
                } else if (!TextUtils.isEmpty(item.videoItemUrl)){
                    storyItem.mediaPath = item.videoItemUrl;
                }
                if (!TextUtils.isEmpty(item.videoItemYTUrl)) {
                    storyItem.youtubeId = StringUtils.extractVideoId(item.videoItemYTUrl);
                }
                storyItem.mediaCaption = item.meta;
                storyItem.mediaSubtitle = item.desc;
                storyItem.mediaCategory = item.price;
                // For VIDEO_ITEM, mediaLink comes from videoItemTitle rather than title.
                storyItem.mediaLink = item.videoItemTitle;
                storyItems.add(storyItem);
            }
        }
        StoryPoster2 poster = new StoryPoster2(this, feedId, coverInfo, storyItems,
                category, postTitle, isPrivate, commentsEnabled, whispersEnabled, sponsored, allowSharing, price);
        poster.setCallbackManager(callbackManager);
        poster.start(new StoryPoster2.StoryPostListener() {
            @Override
            public void onFinished() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAborted() {

            }
        });
    }

    /**
     * Builds the poll's cover from the first HEADER, adds one page per OPTION item in list order,
     * and starts the poll poster. On success it returns RESULT_OK and closes.
     */
    void postPolling(){
        StoryPoster.StoryInfo storyInfo = new StoryPoster.StoryInfo();
        for (PostStoryItem item : adapter.getItems()) {
            if (item.type == PostStoryItem.TYPE.HEADER) {
                storyInfo.caption = item.coverTitle;
                storyInfo.coverId = item.id;
                if (item.imagePath != null && !item.imagePath.startsWith("http")) {
                    storyInfo.coverPath = item.imagePath;
                }
                break;
            }
        }
        ArrayList<StoryPoster.StoryPage> polls = new ArrayList<>();
        for (PostStoryItem item : adapter.getItems()) {
            if (item.type == PostStoryItem.TYPE.OPTION) {
                StoryPoster.StoryPage page = new StoryPoster.StoryPage();
                page.key = item.key;
                page.label = item.label;
                page.source = item.imagePath;
                // Every page sends imagePath as its source. The item id is added as picId only
                // when the image is an http URL, meaning it was already uploaded.
                if (item.imagePath != null && item.imagePath.startsWith("http")){
                    page.picId = item.id;
                }
                polls.add(page);
            }
        }
        StoryPoster poster = new StoryPoster(this, feedId, storyInfo, polls, category, multiQuestion, postTitle, isPrivate, commentsEnabled, allowSharing);
        poster.setCallbackManager(callbackManager);
        poster.start(new StoryPoster.StoryListener() {
            @Override
            public void onSuccess() {
                 setResult(RESULT_OK);
                 finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    // === act ===
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onBackPressed() {
        // Back first closes the frame picker overlay if it is open. Only when no overlay is
        // showing does it ask whether to discard the post.
        if (frameView != null) {
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(android.R.id.content));
            ((ViewGroup) findViewById(android.R.id.content)).removeView(frameView);
            frameView = null;
        } else {
            discardDialog = new Dialog(this);
            Window window = discardDialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getAttributes().windowAnimations = R.style.Dialog_Animation;
            discardDialog.setContentView(R.layout.dialog_discard_post);
            // In edit mode the discard message is replaced with the edit-specific text.
            if (generateType == 2) {
                XTextView tvMessage = (XTextView) discardDialog.findViewById(R.id.tv_discard_message);
                tvMessage.setText(getString(R.string.discard_post_story_edit));
            }
            discardDialog.show();
            // All three buttons dismiss the dialog. Only YES clears the story maker directory,
            // where trimmed, compressed and selected files are written, and then finishes the
            // activity.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardDialog.dismiss();
                    if (v.getId() == R.id.btn_yes) {
                        StoryMakerUtil.clearStoryMakerDir(v.getContext());
                        finish();
                    }
                }
            };
            discardDialog.findViewById(R.id.btn_close).setOnClickListener(listener);
            discardDialog.findViewById(R.id.btn_yes).setOnClickListener(listener);
            discardDialog.findViewById(R.id.btn_no).setOnClickListener(listener);
        }
    }

    /**
     * Lays a full-screen overlay over the content, listing 10 frames spread evenly through
     * videoPath. The overlay's background is a screenshot taken just before it is added.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showVideoFramePicker() {
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(android.R.id.content));
        frameView = View.inflate(this, R.layout.dialog_frame_picker, null);
        RecyclerView frameList = (RecyclerView) frameView.findViewById(R.id.rv_videoframes);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A gap of 15 dp is set as the spacing passed to the divider decoration of the horizontal
        // frame row.
        int space = (int) CommonUtils.dpToPx(15, this);
        frameList.addItemDecoration(new DividerItemDecoration(this, 0, 0, space, space));
        me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(frameList, 1);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration metadata is in milliseconds, so the frame times built from it are
        // milliseconds too.
        long duration = Long.parseLong(strDuration);
        frameList.setAdapter(new VideoFrameAdapter(10, duration));
        // The screen is captured before the overlay is added, so the screenshot shows the editor
        // underneath as the overlay's backdrop.
        Bitmap bm = ImageUtils.captureScreen(this);
        if (bm != null) {
            frameView.setBackground(new BitmapDrawable(bm));
        }
        addContentView(frameView, new ViewGroup.LayoutParams(-1, -1));
        // A tap on the overlay outside a frame closes it, except while the progress bar is
        // visible, which means a chosen frame is still being saved.
        frameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View progressView = frameView.findViewById(R.id.progressBar);
                if (progressView.getVisibility() != View.VISIBLE) {
                    TransitionManager.beginDelayedTransition((ViewGroup) findViewById(android.R.id.content));
                    ((ViewGroup) findViewById(android.R.id.content)).removeView(v);
                    frameView = null;
                }
            }
        });
    }

    /**
     * Lists frameCount thumbnails, each decoded on a background task at an evenly spaced time in
     * videoPath. Tapping a thumbnail saves it as the cover and then closes the overlay.
     */
    private class VideoFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        volatile Integer frameCount = 0;
        /**
         * Holds one start time per row, in milliseconds, and is indexed by adapter position.
         */
        ArrayList<Long> frameTimes = new ArrayList<>();

        public VideoFrameAdapter(Integer frameCount, Long duration) {
            this.frameCount = frameCount;
            buildFrameTimes(duration);
        }

        /**
         * The step is duration / frameCount, using integer division, and each time is capped at
         * duration. For example, 10000 ms and 10 frames give 0, 1000, and so on up to 9000. A 5 ms
         * video with 10 frames gives a step of 0, so every time is 0.
         */
        void buildFrameTimes(Long duration) {
            Long time = 0l;
            for (int i = 0; i < frameCount; i++) {
                frameTimes.add(time);
                time = time + duration / frameCount > duration ? duration : time + duration / frameCount;
            }
        }

        /**
         * Thumbnails keep their aspect ratio and are limited to 250 by 400 dp.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(parent.getContext());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setAdjustViewBounds(true);
            iv.setMaxWidth((int) CommonUtils.dpToPx(250, CreateStoryActivity.this));
            iv.setMaxHeight((int) CommonUtils.dpToPx(400, CreateStoryActivity.this));
            return new RecyclerView.ViewHolder(iv) {
            };
        }

        @Override
        @SuppressLint("StaticFieldLeak")
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ImageView iv = (ImageView) holder.itemView;
            // The view starts fully transparent and fades in over 200 ms once its frame is ready.
            iv.setAlpha(0);
            // One task runs for each bind. A recycled view can receive a bitmap from an earlier
            // bind if that task finishes late.
            executeFrameTask(new AsyncTask() {
                @Override
                protected Bitmap doInBackground(Object[] objects) {
                    return loadFrame(objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onFrameLoaded((Bitmap) o);
                }

                protected Bitmap loadFrame(Object... objects) {
                    Bitmap bm = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoPath);
                        // getFrameAtTime takes microseconds, hence the multiplication by 1000. If
                        // the holder has no adapter position, the lookup throws, the exception is
                        // caught and a null bitmap is returned.
                        bm = retriever.getFrameAtTime(frameTimes.get(holder.getAdapterPosition())*1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The retriever is released in finally, whether or not the frame was
                        // decoded.
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return bm;
                }

                protected void onFrameLoaded(final Bitmap bm) {
                    iv.setImageBitmap(bm);
                    iv.animate().alpha(1).
                            setDuration(200)
                            .start();
                    // Tapping a frame shows the progress bar, which also blocks the overlay's
                    // close-on-tap. It fades the frame list and saves the bitmap as a PNG to a new
                    // story file.
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frameView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                            frameView.findViewById(R.id.linearLayout).animate().setDuration(300)
                                    .scaleX(0.9f).scaleY(0.9f)
                                    .alpha(0)
                                    .start();
                            String path = StoryMakerUtil.createStoryFilePath(CreateStoryActivity.this, "_selected.jpg");
                            ImageUtils.saveBitmap(
                                    Bitmap.CompressFormat.PNG,
                                    100, bm, path, new ImageUtils.OnImageSavedListener() {
                                        @Override
                                        public void onSaved(String path) {
                                            // If the overlay was closed in the meantime, the saved
                                            // frame is not used as the cover.
                                            if (frameView != null) {
                                                frameView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                                Uri uri = Uri.fromFile(new File(path));
                                                setCoverImage(uri);
                                                // The progress bar is hidden before the click. This
                                                // order matters because the overlay's click handler
                                                // removes the overlay only when the bar is not
                                                // visible.
                                                frameView.performClick();
                                            }
                                        }
                                    });
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return frameCount;
        }

        /**
         * From Honeycomb onward, frame tasks run on the thread pool so thumbnails decode in
         * parallel rather than one after another.
         */
        @TargetApi(11)
        void executeFrameTask(AsyncTask task) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();
        }
    }

    // === compress implementation ===
    @Override
    public void setState(boolean isLoading, boolean showProgress) {
        // true opens a new loading dialog, optionally with a progress display. false dismisses the
        // one stored in progressDialog, if any.
        if (isLoading)
            this.progressDialog = LoadingDialog.open(this, showProgress);
        else if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoading() {
        // Opens a non-cancellable dialog with the lower-cased compressing message. showProgress
        // later replaces that text with the message plus a percent, for example "Compressing video
        // 40 %".
        progressDialog = LoadingDialog.openWithMessage(this, getString(R.string.compressing_video).toLowerCase(), false);
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void showProgress(int percentage) {
        if (progressDialog != null)
            progressDialog.setMessage(getString(R.string.compressing_video) + " " + percentage + " %");
    }

    @Override
    public void showError(int messageId) {
        CommonUtils.showToast(this, messageId);
    }

    /**
     * Receives the path the compress view reports and posts the video story with it.
     */
    @Override
    public void showPath(String path) {
        postStory(path);
    }

    /**
     * Inserts the item from the compress view before the footer, using the same append-and-swap
     * step as the other adds, then scrolls to the end.
     */
    @Override
    public void showItem(PostStoryItem item) {
        adapter.getItems().add(item);
        int lastPosition = adapter.getItems().size() - 1;
        Collections.swap(adapter.getItems(), lastPosition, lastPosition-1);
        adapter.notifyDataSetChanged();
        mRvAddStories.smoothScrollToPosition(adapter.getItems().size() - 1);
    }
    // === end compress implementation ===

}
