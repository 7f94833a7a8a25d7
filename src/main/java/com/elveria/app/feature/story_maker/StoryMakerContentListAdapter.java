/*
 * Shows the ordered content blocks of a story being built as a RecyclerView list, with one row
 * layout per block type taken from each StoryListItem's type. Each row holder fills its views from
 * the item at its position, and each row's menu button opens a popup. The popup's choices (move
 * up, move down, edit, delete) are handed to the ContentActionListener by position rather than
 * applied here. Text rows are the one place the adapter writes back: edits are debounced, then
 * stored in the item and reported through onTextChanged.
 */
package com.elveria.app.feature.story_maker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elveria.app.model.StoryListItem;
import com.elveria.app.util.StringUtils;
import com.elveria.app.view.richeditor.FormatActionBar;
import com.elveria.app.view.richeditor.XRichEditText;
import com.elveria.lib.util.ImageLoader;

import java.util.ArrayList;

public class StoryMakerContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used when text rows bind, to find the format bar in the hosting Activity; a non-Activity
     * context gives text rows no format bar.
     */
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private ArrayList<StoryListItem> items = new ArrayList<>();
    /**
     * Receives every menu action and every text save, and is called without a null check, so the
     * constructor needs a non-null listener.
     */
    private ContentActionListener listener;

    /**
     * Callbacks carry adapter positions only. The adapter never reorders or removes items itself,
     * so the implementation has to change the list and notify the adapter.
     */
    interface ContentActionListener {
        void onDelete(int pos);

        void onMove(int fromPos, int toPos);

        void onEdit(int pos);

        /**
         * The text is the editor's HTML, and it is already stored in the item when this is called.
         */
        void onTextChanged(int pos, String text);
    }

    public StoryMakerContentListAdapter(Context context, ContentActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself and triggers no redraw, so the caller must notify the adapter;
     * later changes to that list are seen here directly.
     */
    public void setItems(ArrayList<StoryListItem> list) {
        items = list;
    }

    /**
     * The view type is StoryListItem.type: 0 text, 1 image, 2 video, 3 audio, 4 polling option.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 to 4 get a holder, so every item's type must be one of these.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_story_maker_content_text, parent, false);
                viewHolder = new PostTextVH(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_story_maker_content_image, parent, false);

                viewHolder = new PostImageVH(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_story_maker_content_video, parent, false);
                viewHolder = new PostVideoVH(view);
                break;

            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_story_maker_content_audio, parent, false);
                viewHolder = new PostAudioVH(view);
                break;

            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_story_maker_content_polling, parent, false);
                viewHolder = new PostOptionVH(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder classes are unrelated, so the order of these checks does not matter.
        if (holder instanceof PostTextVH) {
            ((PostTextVH) holder).bind(position);
        } else if (holder instanceof PostImageVH) {
            ((PostImageVH) holder).bind(position);
        } else if (holder instanceof PostAudioVH) {
            ((PostAudioVH) holder).bind(position);
        } else if (holder instanceof PostVideoVH) {
            ((PostVideoVH) holder).bind(position);
        } else if (holder instanceof PostOptionVH) {
            ((PostOptionVH) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is returned unchanged and picks the case in onCreateViewHolder; for example,
        // type 2 inflates the video layout.
        return items.get(position).type;
    }

    public class PostTextVH extends RecyclerView.ViewHolder {

        @BindView(R.id.et_post)
        public XRichEditText mEtPost;

        @BindView(R.id.btn_menu)
        public View mBtnMenu;

        /**
         * Built with the holder, so it posts to the looper of the thread that creates the holder.
         */
        Handler handler = new Handler();
        // saves the edited text after typing pauses
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                // The editor is read when the save runs, so the latest content is stored, not the
                // content at the first keystroke.
                String s = mEtPost.toHtml();
                int pos = getAdapterPosition();
                // A holder that is detached or waiting for a layout pass reports NO_POSITION;
                // returning here avoids calling items.get(-1).
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The item is updated before the listener is told, so the listener already sees
                // the new text in the list.
                items.get(pos).text = s;
                listener.onTextChanged(pos, s);
            }
        };

        XRichEditText.TextChangeListener textChangeListener = new XRichEditText.TextChangeListener() {

            @Override
            public void onTextChanged(String rawHtml, String content) {
                // Each change cancels the pending save and schedules a new one, so a save runs
                // only after 350 ms without changes. For example, keystrokes at 0, 100 and 200 ms
                // give one save at 550 ms.
                handler.removeCallbacks(saveRunnable);
                handler.postDelayed(saveRunnable, 350);
            }
        };

        void setTextSilently(String text) {
            // The listener is detached during setText so that binding does not schedule a save
            // that writes the loaded text back as if it had been typed.
            mEtPost.setOnTextChangedListener(null);
            mEtPost.setText(text);
            mEtPost.setOnTextChangedListener(textChangeListener);
        }

        public void bind(int pos) {
            StoryListItem item = items.get(pos);
            // A null text becomes an empty string, which also clears text left from the row this
            // holder showed before.
            setTextSilently(TextUtils.isEmpty(item.text) ? "" : item.text);

            if (context instanceof Activity) {
                // The bar is looked up in the Activity's view tree, not in the row, and again on
                // every bind.
                FormatActionBar formatActionBar = (FormatActionBar) ((Activity) context).findViewById(R.id.format_bar);
                mEtPost.setFormatActionBar(formatActionBar);
            }
        }

        public PostTextVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mEtPost.setOnTextChangedListener(textChangeListener);
            mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects any moves made since the
                    // holder was bound.
                    showItemMenu(v, getAdapterPosition());
                }
            });
        }

    }

    public class PostAudioVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label)
        public TextView mTvLabel;

        @BindView(R.id.btn_menu)
        public View mBtnMenu;

        public void bind(int pos) {
            StoryListItem item = items.get(pos);
            mTvLabel.setText(item.displayTitle);
        }

        public PostAudioVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Video row. The thumbnail comes from the remote URL first, then the local file, then the
     * uploaded video URL.
     */
    public class PostVideoVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_label)
        public TextView mTvLabel;

        @BindView(R.id.btn_menu)
        public View mBtnMenu;

        @BindView(R.id.iv_thumbnail_video)
        public ImageView mIvThumbnail;

        public void bind(int pos) {
            StoryListItem item = items.get(pos);
            mTvLabel.setText(item.displayTitle);

            // A non-null youtubeUrl wins even when no id can be extracted from it. In that case
            // there is no thumbnail and no title lookup, and the local path is not tried.
            if (item.youtubeUrl != null) {
                String url = item.youtubeUrl;
                String videoId = StringUtils.extractVideoId(url);
                if (!TextUtils.isEmpty(videoId)) {
                    String thumbnailUrl = StringUtils.buildThumbnailUrl(videoId);
                    ImageLoader.load(mIvThumbnail.getContext(), thumbnailUrl, mIvThumbnail);

                    // On success the looked-up title replaces the displayTitle set above; on error
                    // displayTitle stays.
                    StringUtils.fetchOEmbed(url, new StringUtils.VideoInfoCallback() {
                        @Override
                        public void onSuccess(StringUtils.VideoInfo videoInfo) {
                            mTvLabel.setText(videoInfo.title);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } else if (!TextUtils.isEmpty(item.thumbnail)) {
                String path = item.thumbnail;
                // load video thumbnail
                new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        return createThumbnail(voids);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        showThumbnail(bitmap);
                    }

                    protected Bitmap createThumbnail(Void... voids) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                        return bitmap;
                    }

                    protected void showThumbnail(Bitmap bitmap) {
                        // A null bitmap, as when the file cannot be decoded, leaves whatever image
                        // the view already holds.
                        if (bitmap != null) {
                            if (mIvThumbnail != null) {
                                mIvThumbnail.setImageBitmap(bitmap);
                            }
                        }
                    }
                }.execute();
            } else if (!TextUtils.isEmpty(item.videoUrl)) {
                ImageLoader.loadCachedBitmap(mIvThumbnail.getContext(), item.videoUrl, mIvThumbnail);
            }

            // adjust thumbnail view height
            mIvThumbnail.post(new Runnable() {
                @Override
                public void run() {
                    // 16:9 aspect ratio
                    int w = mIvThumbnail.getMeasuredWidth();
                    // The cast truncates. A width of 1080 gives 607.5, stored as 607, and a width
                    // of 0 gives a height of 0.
                    int h = (int) (w * 9.0 / 16.0);
                    mIvThumbnail.getLayoutParams().height = h;
                    mIvThumbnail.requestLayout();
                }
            });
        }

        public PostVideoVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, getAdapterPosition());
                }
            });
        }

    }

    public class PostImageVH extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_post)
        public ImageView mIvPost;

        @BindView(R.id.btn_iv_tag)
        public View mBtnTag;

        @BindView(R.id.btn_iv_tag_text)
        public TextView mTextTag;

        @BindView(R.id.btn_menu)
        public View mBtnMenu;

        public void bind(int pos) {
            StoryListItem item = items.get(pos);
            // The local imagePath is preferred; imageUrl is used whenever the path is null or
            // empty.
            if (!TextUtils.isEmpty(item.imagePath)) {
                ImageLoader.load(mIvPost.getContext(), item.imagePath, mIvPost);
            } else {
                ImageLoader.load(mIvPost.getContext(), item.imageUrl, mIvPost);
            }

        }

        public PostImageVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, getAdapterPosition());
                }
            });

            mBtnTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public class PostOptionVH extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_option_image)
        ImageView mIvOptionImage;

        @BindView(R.id.tv_option_key)
        TextView mTxOptionKey;

        @BindView(R.id.tv_option_label)
        TextView mTxOptionLabel;

        @BindView(R.id.btn_menu)
        public View mBtnMenu;

        public PostOptionVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mBtnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(v, getAdapterPosition());
                }
            });
        }

        public void bind(int pos) {
            StoryListItem item = items.get(pos);

            // Key and label are set on every bind, so a recycled holder never keeps the previous
            // option's text.
            mTxOptionKey.setText(item.key);
            mTxOptionLabel.setText(item.optionLabel);

            // Unlike image rows, the remote optionImageUrl wins over the local optionImagePath
            // here.
            if (!TextUtils.isEmpty(item.optionImageUrl)) {
                // Visibility is set in each branch because a recycled holder may still be GONE
                // from an option without an image.
                mIvOptionImage.setVisibility(View.VISIBLE);
                ImageLoader.load(mIvOptionImage.getContext(), item.optionImageUrl, mIvOptionImage);
            } else if (!TextUtils.isEmpty(item.optionImagePath)) {
                mIvOptionImage.setVisibility(View.VISIBLE);
                ImageLoader.load(mIvOptionImage.getContext(), item.optionImagePath, mIvOptionImage);
            } else {
                mIvOptionImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Up is added only when the row is not first, Down only when it is not last. Edit is added
     * only for audio, videos with an empty youtubeUrl and options; Delete is always added.
     */
    private void showItemMenu(View view, final int pos) {
        // pos is the row's position when the menu button was clicked, and every action below
        // reports that same value.
        final StoryListItem item = items.get(pos);
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        // With three rows, row 0 gets Down, row 1 gets Up and Down, and row 2 gets Up; a single
        // row gets neither.
        if (pos > 0) {
            menu.getMenu().add(POPUP_MENU_UP);
        }

        if (pos < items.size() - 1) {
            menu.getMenu().add(POPUP_MENU_DOWN);
        }

        // audio, local video and option items can be edited
        if (item.type == 3
                || (item.type == 2 && TextUtils.isEmpty(item.youtubeUrl))
                || item.type == 4) {
            // A video with any non-empty youtubeUrl gets no Edit, even one from which no video id
            // can be taken.
            menu.getMenu().add(POPUP_MENU_EDIT);
        }
        // Delete has no condition, so the menu always has at least one entry.
        menu.getMenu().add(POPUP_MENU_DELETE);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Choices are told apart by their title text, compared ignoring case with the same
                // constants that supplied the titles.
                String s = menuItem.getTitle().toString();
                if (s.equalsIgnoreCase(POPUP_MENU_DELETE)) {
                    listener.onDelete(pos);
                } else if (s.equalsIgnoreCase(POPUP_MENU_EDIT)) {
                    listener.onEdit(pos);
                } else if (s.equalsIgnoreCase(POPUP_MENU_UP)) {
                    // The menu offers Up and Down only where the target position, pos minus 1 or
                    // pos plus 1, lies inside the list.
                    listener.onMove(pos, pos - 1);
                } else if (s.equalsIgnoreCase(POPUP_MENU_DOWN)) {
                    listener.onMove(pos, pos + 1);
                }

                // Returning false reports the click as not consumed; the listener call above has
                // already run.
                return false;
            }
        });

        menu.show();
    }

    /**
     * These strings are both the shown menu titles and the keys matched on click, so changing one
     * changes both together.
     */
    public static final String POPUP_MENU_DELETE = "Delete";
    public static final String POPUP_MENU_EDIT = "Edit";
    public static final String POPUP_MENU_UP = "Up";
    public static final String POPUP_MENU_DOWN = "Down";
}
