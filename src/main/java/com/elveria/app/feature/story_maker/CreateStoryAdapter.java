/*
 * Drives the story editor list. Each PostStoryItem in items becomes one row, whose layout is
 * picked from the item's TYPE ordinal, and edits made in the rows are written straight back into
 * those items. onCreateViewHolder inflates a row and attaches its listeners once per holder; each
 * listener resolves its item through getAdapterPosition when it fires. onBindViewHolder then fills
 * the row from the item at the given position. Add, edit and delete requests go out through
 * ItemActionListener, while up and down moves are done here by swapping entries. The Context is
 * cast to CreateStoryActivity for the format bar, the tagging screens and feed data.
 */
package com.elveria.app.feature.story_maker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.BillionsApplication;
import com.elveria.app.PhotoTaggingActivity;
import com.elveria.app.VideoTaggingActivity;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ImageLoader.BitmapCallback;
import com.elveria.app.util.StringUtils;
import com.elveria.app.view.richeditor.FormatActionBar;
import com.elveria.app.view.richeditor.XRichEditText;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CreateStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row order equals list order. getItems hands out this same list, and the move menu treats its
     * first and last entries as fixed.
     */
    private ArrayList<PostStoryItem> items = new ArrayList<>();

    /**
     * May be null. The add buttons get click handlers only if it is set when their holder is
     * created, so setListener has to come before rows are made.
     */
    private ItemActionListener listener;
    /**
     * Used for strings, image loading and launching screens. The tag buttons and the video row
     * cast it to CreateStoryActivity.
     */
    private Context context;
    /**
     * Starts false. Once isPostable sets it nothing here resets it, so later binds keep showing
     * mandatory-field errors.
     */
    boolean validationEnabled;

    public CreateStoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Removes by index and notifies only that row. Later entries shift down by one, and their
     * listeners follow because they read getAdapterPosition at event time.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<PostStoryItem> getItems() {
        return items;
    }

    /**
     * No notify call here; the caller has to refresh the RecyclerView itself.
     */
    public void setItems(ArrayList<PostStoryItem> items) {
        this.items = items;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * Turns validation on and redraws, so empty required fields show their error. True when the
     * header title and every text item are filled.
     */
    public boolean isPostable() {
        validationEnabled = true;
        // notifyDataSetChanged only schedules a rebind, and the loop below reads items directly.
        // Example: a header with an empty coverTitle returns false at once, and on the next layout
        // pass its title shows the mandatory_field error.
        notifyDataSetChanged();
        // Only HEADER and TEXT items are checked, so image, audio, option and video entries never
        // block posting.
        for (PostStoryItem item : items) {
            if (item.type == PostStoryItem.TYPE.HEADER && TextUtils.isEmpty(item.coverTitle))
                return false;
            if (item.type == PostStoryItem.TYPE.TEXT && TextUtils.isEmpty(item.text))
                return false;
        }
        return true;
    }

    /**
     * viewType is the TYPE ordinal from getItemViewType. Listeners are attached once per holder,
     * so they look up their item by getAdapterPosition when fired instead of capturing one. A TYPE
     * with no branch below, such as COVER, leaves vh null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh = null;

        if (viewType == PostStoryItem.TYPE.AUDIO.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_audio, parent, false);
            final PostAudioVH vh_audio = new PostAudioVH(view);
            // Audio rows only get the item menu; their label is filled at bind time.
            vh_audio.mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, PostStoryItem.TYPE.AUDIO, vh_audio.getAdapterPosition());
                }
            });
            vh = vh_audio;
        } else if (viewType == PostStoryItem.TYPE.HEADER.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_header, parent, false);
            final HeaderVH vh_header = new HeaderVH(view);
            // Writes each title edit back into the header item. setText in onBindViewHolder also
            // fires this watcher, which then stores the shown value again ("" for an empty title
            // under validation).
            vh_header.mEtTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    PostStoryItem item = items.get(vh_header.getAdapterPosition());
                    item.coverTitle = s.toString();
                }
            });
            // Focusing the plain title hides the format bar, which is wired only to the text rows'
            // editors further down.
            vh_header.mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && context instanceof CreateStoryActivity) {
                        FormatActionBar mFormatActionBar = (FormatActionBar) ((CreateStoryActivity) context).findViewById(R.id.format_bar);
                        if (mFormatActionBar != null && mFormatActionBar.isActionBarVisible()
                                ) {
                            mFormatActionBar.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Cover picking is handed to the listener as a COVER add request.
            if(listener != null) {
                vh_header.mBtnAddCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.addItem(PostStoryItem.TYPE.COVER);
                    }
                });
            }
            vh = vh_header;
        } else if (viewType == PostStoryItem.TYPE.FOOTER.ordinal() || viewType == PostStoryItem.TYPE.FOOTER_OPTION.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_footer, parent, false);
            FooterVH vh_footer = new FooterVH(view);
            vh = vh_footer;

            if (viewType == PostStoryItem.TYPE.FOOTER_OPTION.ordinal()) {
                vh_footer.mBtnAddImage.setVisibility(View.GONE);
                vh_footer.mBtnAddText.setVisibility(View.GONE);
                vh_footer.mBtnAddAudio.setVisibility(View.GONE);
                vh_footer.mBtnAddVideo.setVisibility(View.GONE);
                vh_footer.mBtnAddOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other footer buttons, this one checks listener at click time,
                        // so it still works if the listener is set after the row was made.
                        if (listener != null) listener.addItem(PostStoryItem.TYPE.FOOTER_OPTION);
                    }
                });
            } else {
                vh_footer.mBtnAddOption.setVisibility(View.GONE);

                if (listener != null) {
                    vh_footer.mBtnAddText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.addItem(PostStoryItem.TYPE.TEXT);
                        }
                    });

                    vh_footer.mBtnAddImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.addItem(PostStoryItem.TYPE.IMAGE);
                        }
                    });

                    vh_footer.mBtnAddAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.addItem(PostStoryItem.TYPE.AUDIO);
                        }
                    });
                    vh_footer.mBtnAddVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The footer's video button asks for a VIDEO_ITEM entry, not a VIDEO
                            // picker row.
                            listener.addItem(PostStoryItem.TYPE.VIDEO_ITEM);
                        }
                    });
                }
            }
        } else if (viewType == PostStoryItem.TYPE.OPTION.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_option, parent, false);
            final PostOptionVH vh_option = new PostOptionVH(view);
            vh_option.mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, PostStoryItem.TYPE.OPTION, vh_option.getAdapterPosition());
                }
            });
            vh = vh_option;
        } else if (viewType == PostStoryItem.TYPE.TEXT.ordinal()) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_text, parent, false);
            final PostTextVH vh_text = new PostTextVH(view);
            // Keeps item.text in step with the editor through the editor's own change callback,
            // which passes the old and new values.
            vh_text.mEtPost.setOnTextChangedListener(new XRichEditText.TextChangeListener() {
                @Override
                public void onTextChanged(String oldVal, String newVal) {
                    PostStoryItem item = items.get(vh_text.getAdapterPosition());
                    item.text = newVal;
                }
            });

            vh_text.mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, PostStoryItem.TYPE.TEXT, vh_text.getAdapterPosition());
                }
            });

            // Every text editor is handed the activity's one format bar. Outside
            // CreateStoryActivity the editors get none.
            if(context instanceof CreateStoryActivity) {
                FormatActionBar mFormatActionBar = (FormatActionBar) ((CreateStoryActivity) context).findViewById(R.id.format_bar);
                vh_text.mEtPost.setFormatActionBar(mFormatActionBar);
            }
            vh = vh_text;

        } else if (viewType == PostStoryItem.TYPE.IMAGE.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_image, parent, false);
            final PostImageVH vh_image = new PostImageVH(view);

            // Opens PhotoTaggingActivity with request code 3714. It sends the image path, the tag
            // meta and the row's adapter position as EXTRA_SELECTED_ITEM.
            vh_image.mBtnTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PhotoTaggingActivity.class);
                    i.putExtra("EXTRA_IMAGE_PATH", items.get(vh_image.getAdapterPosition()).imagePath);
                    i.putExtra("EXTRA_IMAGE_META", items.get(vh_image.getAdapterPosition()).meta);
                    i.putExtra("EXTRA_SELECTED_ITEM", vh_image.getAdapterPosition());

                    CreateStoryActivity storyActivity = (CreateStoryActivity) context;
                    storyActivity.startActivityForResult(i, 3714);
                    storyActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    // When generateType is 2 and the feed has an id, the event names the feed and
                    // the contentArray entry at this same adapter position. Otherwise a
                    // STORY_MAKER event labelled "id_null" is sent.
                    if (storyActivity.generateType == 2 && storyActivity.feed != null && !TextUtils.isEmpty(storyActivity.feed.id)) {
                        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.storyEditScreen(storyActivity.feed.id), AnalyticsEvents.itemLabel(storyActivity.feed.contentArray.get(vh_image.getAdapterPosition()).id), null, null);
                    } else {
                        BillionsApplication.getInstance().sendEvent(AnalyticsEvents.STORY_MAKER, AnalyticsEvents.itemLabel("id_null"), null, null);
                    }
                }
            });

            vh_image.mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, PostStoryItem.TYPE.IMAGE, vh_image.getAdapterPosition());
                }
            });
            vh = vh_image;
        } else if (viewType == PostStoryItem.TYPE.VIDEO.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_footer_video, parent, false);
            final PostVideoVH vh_video = new PostVideoVH(view);
            // Picking a video goes to the listener as a VIDEO add request; the handler is only
            // attached if a listener exists now.
            if (listener != null) {
                vh_video.mBtnAddVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.addItem(PostStoryItem.TYPE.VIDEO);
                    }
                });
            }
            // Opens VideoTaggingActivity with request code 3715 for this row's video. A YouTube
            // link wins and is sent as its extracted id; otherwise an http path sends the whole
            // feed, and a local path goes in as a file Uri. Example: with youtubeLink set and
            // imagePath holding a local file, only the youtube extra is added.
            vh_video.mBtnTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostStoryItem item = items.get(vh_video.getAdapterPosition());
                    CreateStoryActivity activity = (CreateStoryActivity) context;

                    Intent intent = new Intent(activity, VideoTaggingActivity.class);
                    intent.putExtra("extension", "mpd");
                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    intent.putExtra("EXTRA_VIDEO_META", activity.feedMeta);


                    // The intent is built before this check, but it is only started when the item
                    // has a source.
                    if (TextUtils.isEmpty(item.imagePath) && TextUtils.isEmpty(item.youtubeLink)) {
                        return;
                    }

                    if (!TextUtils.isEmpty(item.youtubeLink)) {
                        String id = StringUtils.extractVideoId(item.youtubeLink);
                        intent.putExtra("youtube", id);
                    } else if (item.imagePath.startsWith("http")) {
                        intent.putExtra("feed", activity.feed);
                    } else intent.setData(Uri.fromFile(new File(item.imagePath)));
                    activity.startActivityForResult(intent, 3715);
                    activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
            });
            vh = vh_video;
        } else if (viewType == PostStoryItem.TYPE.VIDEO_ITEM.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_video, parent, false);
            final PostVideoItemVH vh_videoItem = new PostVideoItemVH(view);
            // Video item rows only get the item menu; their title and thumbnail are filled at bind
            // time.
            vh_videoItem.mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, PostStoryItem.TYPE.VIDEO_ITEM, vh_videoItem.getAdapterPosition());
                }
            });
            vh = vh_videoItem;
        }
        return vh;
    }

    /**
     * Builds the row's popup from its position. Up appears only from position 2 and Down only up
     * to size-3, so the first and last entries are never swapped. Example: with 5 items, position
     * 1 gets only Down, position 3 only Up, and position 2 both.
     */
    private void showItemMenu(View v, final PostStoryItem.TYPE type, final int position) {
        PostStoryItem item = (PostStoryItem) getItems().get(position);
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        if (position > 1)
            popup.getMenu().add("Up");
        if (position < getItems().size() - 2)
            popup.getMenu().add("Down");
        // Edit is offered for audio, option, and video items with no videoItemYTUrl; text and
        // image rows never get it. The type passed to editItem is the one given by the caller, not
        // item.type.
        if (item.type == PostStoryItem.TYPE.AUDIO
                || (item.type == PostStoryItem.TYPE.VIDEO_ITEM && TextUtils.isEmpty(item.videoItemYTUrl))
                || item.type == PostStoryItem.TYPE.OPTION)
            popup.getMenu().add("Edit");
        popup.getMenu().add("Delete");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Choices are matched by their visible title, so these strings must stay equal to
                // the ones added above (case aside).
                String option = item.getTitle().toString();
                if (option.equalsIgnoreCase("Delete")) {
                    listener.confirmDeleteItem(position);
                } else if (option.equalsIgnoreCase("Edit")) {
                    listener.editItem(type, position);
                } else if (option.equalsIgnoreCase("Up")) {
                    // The list is swapped first, then notifyItemMoved moves the two rows. No
                    // rebind is needed, because each row's listeners read getAdapterPosition when
                    // clicked.
                    Collections.swap(items, position, position - 1);
                    CreateStoryAdapter.this.notifyItemMoved(position, position - 1);
                } else if (option.equalsIgnoreCase("Down")) {
                    Collections.swap(items, position, position + 1);
                    CreateStoryAdapter.this.notifyItemMoved(position, position + 1);
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Fills a recycled holder from items[position]. Several branches first reset views an earlier
     * binding may have changed, such as errors, visibility and thumbnails.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PostStoryItem item = items.get(position);
        if (holder instanceof HeaderVH) {
            final HeaderVH header = (HeaderVH) holder;
            // Without a cover path, show the add icon and clear any image left by a recycled
            // holder. With a path, the bitmap and the scale type to use arrive through
            // StoryMakerUtil.loadBitmap's callback.
            if (TextUtils.isEmpty(item.imagePath)) {
                header.mIVAddCover.setVisibility(View.VISIBLE);
                header.mTvAddCover.setText("ADD COVER");
                header.mIVHeader.setImageDrawable(null);

            } else {
                header.mIVAddCover.setVisibility(View.GONE);
                header.mTvAddCover.setText("CHANGE COVER");
                StoryMakerUtil.loadBitmap(context, item.imagePath, new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap, ImageView.ScaleType scaleType) {
                        header.mIVHeader.setScaleType(scaleType);
                        header.mIVHeader.setImageBitmap(bitmap);
                    }
                });
            }

            // Cleared first so a recycled title does not keep an old error. setText in either
            // branch also runs the title watcher, which writes the value back into the item.
            header.mEtTitle.setError(null);
            if (validationEnabled && TextUtils.isEmpty(item.coverTitle)) {
                header.mEtTitle.setText("");
                header.mEtTitle.setError(context.getString(R.string.mandatory_field));
            } else header.mEtTitle.setText(item.coverTitle);

        } else if (holder instanceof PostOptionVH) {
            PostOptionVH vh_option = (PostOptionVH) holder;

            vh_option.mTxOptionKey.setText(item.key);
            vh_option.mTxOptionLabel.setText(item.label);

            // Hidden by default and shown only when the item has an image, so a recycled row does
            // not keep another option's picture visible.
            vh_option.mIvOptionImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.imagePath)) {
                ImageLoader.load(context, item.imagePath, vh_option.mIvOptionImage);
                vh_option.mIvOptionImage.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof PostTextVH) {
            PostTextVH vh_text = (PostTextVH) holder;

            String text = item.text;
            vh_text.mEtPost.setText(""); //need to do to clean up the old spans if any
            // The clearing above reaches the item through the text listener, so its text is put
            // back.
            item.text = text;
            // Clears any mandatory-field error left from the row's previous binding.
            vh_text.mEtPost.setError(null);

            // An empty text under validation focuses the editor, flags it and shows a toast. Since
            // isPostable rebinds every visible row, one toast appears for each empty text row that
            // gets bound.
            if (validationEnabled && TextUtils.isEmpty(item.text)) {
                vh_text.mEtPost.requestFocus();
                vh_text.mEtPost.setError(context.getString(R.string.mandatory_field));
                CommonUtils.showToast(context, "Fill all the required fields");
            } else if (!TextUtils.isEmpty(item.text))
                vh_text.mEtPost.setText(item.text);

            // The row just before the last entry takes focus when bound. Example: with 4 items,
            // the text row at index 2 does.
            if (position == items.size() - 2)
                vh_text.mEtPost.requestFocus();

        } else if (holder instanceof PostImageVH) {
            PostImageVH vh_image = (PostImageVH) holder;
            // The picture loads from imagePath whether it is a local path or a URL; ImageLoader
            // handles both.
            ImageLoader.load(context, item.imagePath, vh_image.mIvPost);
            // meta is JSON read with Gson. The label reads "ADD TAGS" when categories.size() is 0,
            // otherwise "TAGS: " and that value. With null meta or a parse failure the label is
            // left as it was.
            if (item.meta != null) {
                try {
                    JsonArray categories = new Gson().fromJson(item.meta, JsonArray.class);
                    vh_image.mTextTag.setText(categories.size() == 0 ? "ADD TAGS" : "TAGS: " + categories.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (holder instanceof PostAudioVH) {
            PostAudioVH vh_audio = (PostAudioVH) holder;
            // Audio rows show only the item's label.
            vh_audio.mTvLabel.setText(item.label);
        } else if (holder instanceof PostVideoItemVH) {
            final PostVideoItemVH vh_Video = (PostVideoItemVH) holder;
            // A YouTube URL is resolved with fetchOEmbed into a title and thumbnail, and an error
            // leaves the row unchanged. Otherwise the stored title is shown; the thumbnail comes
            // from videoItemUrl through the cached loader or, with no URL, is grabbed from the
            // trimmed local file.
            if (item.videoItemYTUrl != null) {
                StringUtils.fetchOEmbed(item.videoItemYTUrl, new StringUtils.VideoInfoCallback() {
                    @Override
                    public void onSuccess(StringUtils.VideoInfo info) {
                        if (vh_Video != null) {
                            vh_Video.mTvLabel.setText(info.title);
                            ImageLoader.load(context, info.thumbnailUrl, vh_Video.mIvThumbnail);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
            } else if (item.videoItemYTUrl == null) {
                vh_Video.mTvLabel.setText(item.videoItemTitle);
                if (!TextUtils.isEmpty(item.videoItemUrl)) {
                    ImageLoader.loadCachedBitmap(context, item.videoItemUrl, vh_Video.mIvThumbnail);
                } else {
                    Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(item.videoItemTrimmedMediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    // createVideoThumbnail returns null when no frame can be read; the old
                    // thumbnail then stays.
                    if (thumbnailBitmap != null)
                        vh_Video.mIvThumbnail.setImageBitmap(thumbnailBitmap);
                }
            }
        } else if (holder instanceof PostVideoVH) {
            // The tag button starts hidden and is shown only once a video source exists. A YouTube
            // link gives a thumbnail URL from its extracted id. An http path uses the activity
            // feed's youtube id, and only if that id is non-empty. A local path gets a frame
            // grabbed from the file.
            PostVideoVH vh_Video = (PostVideoVH) holder;
            vh_Video.mBtnTag.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.youtubeLink)) {
                String thumbUrl = StringUtils.buildThumbnailUrl(StringUtils.extractVideoId(item.youtubeLink));
                ImageLoader.load(context, thumbUrl, vh_Video.mIvThumbnail);

                vh_Video.mBtnAddVideo.setBackgroundColor(context.getResources().getColor(R.color.black_transparent));
                vh_Video.mTvAddVideo.setText("CHANGE VIDEO");
                vh_Video.mBtnTag.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(item.imagePath)) {
                if (item.imagePath.startsWith("http")) {
                    Feed feed = ((CreateStoryActivity) context).feed;
                    if (!TextUtils.isEmpty(feed.youtube)) {
                        String thumbUrl = StringUtils.buildThumbnailUrl(feed.youtube);
                        ImageLoader.load(context, thumbUrl, vh_Video.mIvThumbnail);
                    }
                } else {
                    Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(item.imagePath, MediaStore.Images.Thumbnails.MINI_KIND);
                    // A null result from createVideoThumbnail clears the image.
                    vh_Video.mIvThumbnail.setImageBitmap(thumbnailBitmap);
                }
                // With either kind of source, the add button is darkened and relabelled CHANGE
                // VIDEO.
                vh_Video.mBtnAddVideo.setBackgroundColor(context.getResources().getColor(R.color.black_transparent));
                vh_Video.mTvAddVideo.setText("CHANGE VIDEO");
                vh_Video.mBtnTag.setVisibility(View.VISIBLE);

            } else {
                // No source: the row goes back to ADD VIDEO with no background or thumbnail, so a
                // recycled holder shows nothing stale.
                vh_Video.mBtnAddVideo.setBackground(null);
                vh_Video.mIvThumbnail.setImageBitmap(null);
                vh_Video.mTvAddVideo.setText("ADD VIDEO");
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder compares against these same ordinals, so reordering TYPE shifts both
        // sides together.
        return items.get(position).type.ordinal();
    }

    public static class HeaderVH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_header)
        public ImageView mIVHeader;
        @BindView(R.id.img_add_cover)
        public ImageView mIVAddCover;
        @BindView(R.id.tv_add_cover)
        public TextView mTvAddCover;
        @BindView(R.id.btn_add_cover)
        public FrameLayout mBtnAddCover;
        @BindView(R.id.et_title)
        public EditText mEtTitle;

        public HeaderVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * All five buttons are bound for both footer kinds; onCreateViewHolder then hides the ones
     * that do not apply.
     */
    public static class FooterVH extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_add_text)
        public View mBtnAddText;
        @BindView(R.id.btn_add_image)
        public View mBtnAddImage;
        @BindView(R.id.btn_add_option)
        public View mBtnAddOption;
        @BindView(R.id.btn_add_audio)
        public View mBtnAddAudio;
        @BindView(R.id.btn_add_video)
        public View mBtnAddVideo;

        public FooterVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class PostTextVH extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_menu)
        public View mBtnMenu;
        @BindView(R.id.et_post)
        public XRichEditText mEtPost;

        public PostTextVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class PostImageVH extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_menu)
        public View mBtnMenu;
        @BindView(R.id.btn_iv_tag)
        public View mBtnTag;
        @BindView(R.id.iv_post)
        public ImageView mIvPost;
        @BindView(R.id.btn_iv_tag_text)
        public TextView mTextTag;

        public PostImageVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class PostAudioVH extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_menu)
        public View mBtnMenu;
        @BindView(R.id.tv_label)
        public TextView mTvLabel;

        public PostAudioVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class PostVideoVH extends RecyclerView.ViewHolder {
        @BindView(R.id.btn_add_video)
        public View mBtnAddVideo;
        @BindView(R.id.iv_thumbnail_video)
        public ImageView mIvThumbnail;
        @BindView(R.id.tv_add_video)
        public TextView mTvAddVideo;
        @BindView(R.id.icon_add_video)
        public ImageView mIvAddVideo;
        @BindView(R.id.btn_iv_tag)
        public View mBtnTag;

        public PostVideoVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class PostVideoItemVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_label)
        public TextView mTvLabel;
        @BindView(R.id.iv_thumbnail_video)
        public ImageView mIvThumbnail;
        @BindView(R.id.btn_menu)
        public View mBtnMenu;

        public PostVideoItemVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The key, label and image fields are package-private. Only the menu button is public.
     */
    public static class PostOptionVH extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_option_key)
        TextView mTxOptionKey;
        @BindView(R.id.tv_option_label)
        TextView mTxOptionLabel;
        @BindView(R.id.btn_menu)
        public View mBtnMenu;
        @BindView(R.id.iv_option_image)
        ImageView mIvOptionImage;

        public PostOptionVH(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Callbacks to the object set by setListener. Add requests come from the header, footer and
     * video buttons; edit and delete come from the row menus with the row's position.
     */
    public interface ItemActionListener {

        /**
         * Sent when Delete is picked. The adapter does not remove the row itself; removeItem is
         * available for that.
         */
        void confirmDeleteItem(int position);

        void editItem(PostStoryItem.TYPE type, int position);

        /**
         * Every call in this adapter passes only the type, never a position.
         */
        void addItem(PostStoryItem.TYPE type, int... position);
    }
}
