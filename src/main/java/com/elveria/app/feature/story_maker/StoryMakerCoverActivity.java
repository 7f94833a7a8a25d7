/*
 * Runs the cover step of story making. The user types a title, picks a cover image and a video,
 * and the activity passes each choice to a VideoFramePickerPresenter, which calls back through the
 * VideoFramePickerView methods to show titles, images and previews or to open the next screen. An
 * image pick goes through MediaPickerHelper, then SelectedImageLauncher, before it reaches
 * presenter.setCoverFile. A video pick is size-checked, stored with setVideoFile, and may open a
 * frame picker whose chosen frame also goes through cropCover. The view is attached in onStart and
 * onActivityResult and detached in onStop, and publishing leads either to the content list or to a
 * settings dialog that starts the upload.
 */
package com.elveria.app.feature.story_maker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.StoryPreviewActivity;
import com.elveria.app.feature.story_maker.add_media.MediaPickerHelper;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageLauncher;
import com.elveria.app.feature.story_maker.upload.UploadService;
import com.elveria.app.view.AddMenuView;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.Feed;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.FileUtils;
import com.elveria.lib.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class StoryMakerCoverActivity extends AppCompatActivity implements VideoFramePickerContract.VideoFramePickerView {
    @BindView(R.id.et_title)
    EditText mEtTitle;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;
    @BindView(R.id.ll_video)
    ViewGroup mLlVideo;
    @BindView(R.id.iv_video)
    ImageView mIvVideo;
    @BindView(R.id.cv_video)
    CardView mCvVideo;
    @BindView(R.id.cv_cover)
    CardView mCvCover;
    /**
     * Created in onCreate before any click or callback can use it; every UI action below goes
     * through it.
     */
    VideoFramePickerContract.VideoFramePickerPresenter presenter;
    /**
     * Replaced on every cover or video pick, so only the most recent helper receives results in
     * onActivityResult.
     */
    MediaPickerHelper addMediaPicker;
    /**
     * Set by cropCover; like addMediaPicker, it holds only the latest launcher.
     */
    SelectedImageLauncher selectedImagePicker;
    /**
     * Request code for the content list opened by openUploader; a RESULT_OK reply under this code
     * closes this screen.
     */
    final int draftRequestCode = 12345;
    /**
     * Pushes the whole title text to the presenter after every edit. Text set by showTitle also
     * passes through here, so the presenter gets that title back through setTitle.
     */
    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            presenter.setTitle(editable.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_maker_cover);
        ButterKnife.bind(this);
        // Falls back to -1 when the extra is missing. The same type is later handed back by the
        // presenter to showPreview, where -1 maps to the story menu.
        int type = getIntent().getIntExtra("generate_type", -1);
        // Null when the launching intent carries no feed; the presenter receives whatever is
        // there.
        Feed feed = getIntent().getParcelableExtra("feed");
        presenter = new VideoFramePickerPresenterImpl(this, feed, type);
        // Runs before onStart, so the presenter is asked to pick a video before attachView has
        // been called.
        presenter.pickVideo();
        mEtTitle.addTextChangedListener(titleWatcher);

        // Card sizes depend on measured widths, which exist only after the first layout pass, so
        // the resizing waits for a global layout event.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the resizing runs once.
                // removeOnGlobalLayoutListener exists only from Jelly Bean, and older versions use
                // the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getWindow().getDecorView().getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    getWindow().getDecorView().getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }

                // Makes the cover card square by copying its measured width into its height.
                int w = mCvCover.getMeasuredWidth();
                mCvCover.getLayoutParams().height = w;
                mCvCover.requestLayout();

                int videoWidth = mCvVideo.getMeasuredWidth();
                // Height is 0.5625 of the width, truncated by the int cast. For example, a width
                // of 1080 gives 607.5, which becomes 607.
                int videoH = (int) (videoWidth * 0.5625);
                mCvVideo.getLayoutParams().height = videoH;
                mCvVideo.requestLayout();
            }
        });
    }

    /**
     * The buttons are marked optional, so a layout without btn_right, btn_left, btn_preview or the
     * clear buttons still binds, and those clicks never arrive.
     */
    @OnClick({R.id.iv_cover, R.id.iv_video, R.id.btn_right, R.id.btn_left, R.id.btn_preview, R.id.btn_clear_cover, R.id.btn_clear_video})
    @Optional
    public void clickView(View view) {
        switch (view.getId()) {
            // Opens the media picker with request code 10000, and a chosen image continues to
            // cropCover.
            case R.id.iv_cover:
                addMediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        cropCover(uri);
                    }
                });
                addMediaPicker.startFromActivity(StoryMakerCoverActivity.this, 10000);
                break;
            case R.id.iv_video:
                pickVideo();
                break;
            case R.id.btn_clear_video:
                Toast.makeText(this, "Clear Video", Toast.LENGTH_SHORT).show();
                break;
            // Clears the cover in the presenter and blanks the image view locally; neither step
            // waits for the other.
            case R.id.btn_clear_cover:
                presenter.removeCover();
                mIvCover.setImageBitmap(null);
                break;
            case R.id.btn_preview:
                presenter.openPreview();
                break;
            case R.id.btn_right:
                presenter.publish();
                break;
            case R.id.btn_left:
                presenter.finishEditing();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the picked image to the selected-image screen; the file it returns becomes the cover.
     */
    private void cropCover(Uri uri) {
        selectedImagePicker = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
            @Override
            public void onImageSelected(String filePath) {
                presenter.setCoverFile(filePath);
            }
        });
        selectedImagePicker.launch(this, uri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.attachView(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detachView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed result from the content list ends this screen before any picker sees the
        // result.
        if (requestCode == draftRequestCode && resultCode == RESULT_OK) {
            finish();
            return;
        }

        // Attaches the view before forwarding the result, so presenter calls made from the
        // pickers' callbacks have a view to reach.
        presenter.attachView(this);
        // Every remaining result is offered to both helpers when they exist.
        if (addMediaPicker != null) {
            addMediaPicker.handleResult(requestCode, resultCode, data);
        }
        if (selectedImagePicker != null) {
            selectedImagePicker.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the media picker with request code 10001. Only a video with a resolvable, existing
     * file is accepted; an empty path or a missing file is dropped without a message.
     */
    private void pickVideo() {
        addMediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
            @Override
            public void onVideoSelected(final Uri uri) {
                String path = FileUtils.getPath(StoryMakerCoverActivity.this, uri);
                if (TextUtils.isEmpty(path) == false) {
                    File file = new File(path);
                    if (file.exists()) {
                        long size = file.length();
                        // The limit is 500 * 1024 * 1000 = 512,000,000 bytes, computed in int and
                        // widened for the comparison with the long size. Larger files only show a
                        // toast.
                        if (size > 500 * 1024 * 1000) {
                            Toast.makeText(StoryMakerCoverActivity.this, "File size must't more than 512MB", Toast.LENGTH_SHORT).show();
                        } else {
                            // The video is stored before the dialog appears, so answering No keeps
                            // the video and skips only the thumbnail cover.
                            presenter.setVideoFile(path);

                            final YesNoDialog dialog = new YesNoDialog(StoryMakerCoverActivity.this);
                            dialog.setContent("Add cover", "Do you want to pick one of this video thumbnails as this story cover?", new YesNoDialog.YesNoListener() {
                                @Override
                                public void onClick(YesNoDialog.ButtonResult buttonResult) {
                                    if (buttonResult == YesNoDialog.ButtonResult.YES) {
                                        showFramePicker(path);
                                    }
                                }
                            });
                            dialog.setButtonVisibility("Yes", "No");
                            dialog.setCloseVisible(true);
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onYoutubeSelected(String url) {

            }
        });
        addMediaPicker.startFromActivity(this, 10001);
    }

    /**
     * Puts the frame picker fragment on top of the whole content area and passes the video path as
     * the "path" argument. A picked frame goes on to cropCover. The transition is applied only on
     * KitKat and later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void showFramePicker(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(android.R.id.content));
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        final VideoFramePickerFragment fragment = new VideoFramePickerFragment();

        fragment.setArguments(bundle);
        fragment.setFrameListener(new VideoFramePickerFragment.FrameListener() {
            @Override
            public void onFramePicked(Uri path) {
                cropCover(path);
            }

            @Override
            public void onFrameTapped() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition((ViewGroup) findViewById(android.R.id.content));
                }
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        });
        // The fragment is added over android.R.id.content with the tag frame_picker, and onFrameTapped
        // removes it.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "frame_picker").commit();
    }

    /**
     * Back does not finish the activity directly; the presenter decides, usually by calling
     * setEditMode.
     */
    @Override
    public void onBackPressed() {
        presenter.finishEditing();
    }

    @Override
    public void showTitle(String title) {
        mEtTitle.setText(title);
    }

    /**
     * Maps the presenter's type code to a menu extra: -1 to STORY, -2 to VIDEO, -3 to POLLING. Any
     * other value starts the preview with no "menu" extra.
     */
    @Override
    public void showPreview(ArrayList<PostStoryItem> items, int type) {
        Intent intent = new Intent(this, StoryPreviewActivity.class);
        intent.putParcelableArrayListExtra("story", items);
        switch (type) {
            case -1:
                intent.putExtra("menu", AddMenuView.AddMenuType.STORY);
                break;
            case -2:
                intent.putExtra("menu", AddMenuView.AddMenuType.VIDEO);
                break;
            case -3:
                intent.putExtra("menu", AddMenuView.AddMenuType.POLLING);
                break;
        }

        startActivity(intent);
    }

    @Override
    public void showCoverImage(String filePath) {
        ImageLoader.load((Context) this, (Object) filePath, mIvCover);
    }

    @Override
    public void setState(boolean success, boolean loading) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Started for a result under draftRequestCode, so a RESULT_OK reply from the content list
     * finishes this activity in onActivityResult.
     */
    @Override
    public void openUploader(int draftId) {
        Intent intent = new Intent(this, StoryMakerContentListActivity.class);
        intent.putExtra("draft_id", draftId);
        startActivityForResult(intent, draftRequestCode);
    }

    @Override
    public void showThumbnail(Bitmap bitmap) {
        mIvVideo.setImageBitmap(bitmap);

    }

    @Override
    public void showVideoTitle(String filePath) {
        ImageLoader.load((Context) this, (Object) filePath, mIvVideo);
    }

    /**
     * Shows the settings dialog for the draft. When the dialog reports a post, the activity starts
     * UploadService and the progress screen with the same draft id, then finishes.
     */
    @Override
    public void openTrimmer(int draftId) {
        StoryMakerSettingsDialog dialog = new StoryMakerSettingsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("draft_id", draftId);
        dialog.setPostListener(new StoryMakerSettingsDialog.PostListener() {
            @Override
            public void onPosted(int draftId) {
                Intent intent = new Intent(getContext(), UploadService.class);
                intent.putExtra("draft_id", draftId);
                startService(intent);

                Intent intent1 = new Intent(getContext(), StoryMakerProgressActivity.class);
                intent1.putExtra("draft_id", draftId);
                startActivity(intent1);

                finish();


            }
        });
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * GONE removes the video section from layout, not just from view.
     */
    @Override
    public void setVideoMode(boolean show) {
        mLlVideo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty draft is deleted and the screen closes without asking. Otherwise a dialog that
     * cannot be cancelled offers Save, which finishes and keeps the draft, or Discard, which
     * deletes it first and then finishes.
     */
    @Override
    public void setEditMode(boolean isDraftEmpty) {
        if (isDraftEmpty) {
            presenter.deleteDraft();
            finish();
        } else {
            new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.confirmation).setMessage("Save as draft?")
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.deleteDraft();
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
