/*
 * Shows the items of one story draft in a vertical list and lets the user add, edit, reorder,
 * delete, preview and post them. The draft id comes from the launching intent. A
 * StoryListPresenterImpl owns the item data and receives every user action, and it calls back
 * through the StoryListView methods here to refresh the adapter or open dialogs and screens. Media
 * picking is split across helper objects whose results come back through onActivityResult, so the
 * helpers are kept in fields until then. Posting ends by starting the upload service and a
 * progress screen, then closing with RESULT_OK.
 */
package com.elveria.app.feature.story_maker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.StoryPreviewActivity;
import com.elveria.app.model.StoryListItem;
import com.elveria.app.feature.story_maker.add_media.MediaPickerHelper;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageLauncher;
import com.elveria.app.feature.story_maker.storage.StoryDao;
import com.elveria.app.feature.story_maker.upload.UploadService;
import com.elveria.app.view.AddMenuView;
import com.elveria.app.view.MediaMetadataDialog;
import com.elveria.app.view.PollingOptionDialog;
import com.elveria.app.view.YesNoDialog;
import com.elveria.lib.model.PostStoryItem;
import com.elveria.lib.util.ActivityUtils;
import com.elveria.lib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class StoryMakerContentListActivity extends AppCompatActivity implements StoryListContract.StoryListView {

    @BindView(R.id.rv_content)
    RecyclerView mRvContent;

    StoryListContract.StoryListPresenter presenter;
    StoryMakerContentListAdapter adapter;
    LinearLayoutManager layoutManager;
    MediaPickerHelper mediaPicker;
    SelectedImageLauncher imageLauncher;

    /**
     * Read once in onCreate, and 0 when the intent carries no draft_id extra.
     */
    int draftId;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setState(boolean isLoading, boolean hasError) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_story_maker_content);

        // Binding must come first, because mRvContent and the click handlers are only set once
        // this runs.
        ButterKnife.bind(this);


        // ActivityUtils is attached to this activity here, and onActivityResult and
        // onRequestPermissionsResult pass their results on to it, which is how the audio file pick
        // gets its result back.
        ActivityUtils.attach(this);

        draftId = getIntent().getIntExtra("draft_id", 0);

        // Created before the adapter, whose listener only calls into it later, on user actions.
        presenter = new StoryListPresenterImpl(this, draftId);
        // As in the one-screen editor's footer, Option is offered only in a poll (story type -3).
        if (StoryDao.getInstance(this).getStory(draftId).storyType != -3) {
            findViewById(R.id.btn_add_option).setVisibility(View.GONE);
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // Each row action becomes a presenter call. Where the list shape changes, the adapter is
        // also told which position moved or went away, so only that row is updated.
        adapter = new StoryMakerContentListAdapter(this, new StoryMakerContentListAdapter.ContentActionListener() {
            @Override
            public void onTextChanged(int pos, String content) {
                presenter.renameItem(pos, content);
            }

            @Override
            public void onDelete(int index) {
                YesNoDialog yesNoDialog = new YesNoDialog(StoryMakerContentListActivity.this);
                yesNoDialog.setContent(getString(R.string.confirmation),
                        getString(R.string.delete_this_content),
                        new YesNoDialog.YesNoListener() {
                            @Override
                            public void onClick(YesNoDialog.ButtonResult buttonResult) {
                                // Only the YES button removes the item; cancelling or closing the
                                // dialog leaves it in place.
                                if (buttonResult == YesNoDialog.ButtonResult.YES) {
                                    presenter.removeItem(index);
                                    adapter.notifyItemRemoved(index);
                                }
                            }
                        });
                yesNoDialog.setButtonVisibility(getString(R.string.delete),
                        getString(R.string.cancel));
                yesNoDialog.setCloseVisible(true);
                yesNoDialog.show();
            }

            @Override
            public void onEdit(int index) {
                presenter.editItem(index);
            }

            @Override
            public void onMove(int fromPosition, int toPosition) {
                // The presenter swaps first so its data matches the order the adapter is then
                // notified about.
                presenter.swapItems(fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
        });

        mRvContent.setLayoutManager(layoutManager);
        mRvContent.setAdapter(adapter);

        // Called last, after the adapter is attached, since showItems writes into the adapter.
        presenter.loadStory();
    }

    @Override
    public void showItems(ArrayList<StoryListItem> storyContentItems) {
        adapter.setItems(storyContentItems);
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.btn_add_text, R.id.btn_add_image, R.id.btn_add_video, R.id.btn_add_audio, R.id.btn_add_option})
    public void addItemClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_text:
                presenter.addText();
                break;
            case R.id.btn_add_image:
                // A new helper replaces any earlier one, so onActivityResult only routes a result
                // to the picker started most recently. A chosen image is not added directly but
                // first goes through launchImageSelector.
                mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
                    @Override
                    public void onImageSelected(Uri imageUri) {
                        launchImageSelector(imageUri);
                    }
                });
                // 10000 here and 10001 in pickVideo are the request codes the image and video
                // picks start with.
                mediaPicker.startFromActivity(this, 10000);
                break;
            case R.id.btn_add_video:
                pickVideo();
                break;
            case R.id.btn_add_audio:
                // The picked file's path is shown in the metadata dialog. Only after the user
                // saves it is the audio added, with the file path plus the four values the dialog
                // returns.
                ActivityUtils.pickFile("audio/*",
                        new ActivityUtils.FilePickListener() {
                            @Override
                            public void onFilePicked(File file) {
                                MediaMetadataDialog.showMetadata(
                                        StoryMakerContentListActivity.this,
                                        file.getPath(),
                                        new MediaMetadataDialog.MediaMetadataListener() {
                                            @Override
                                            public void onMetadataSaved(String artist, String title,
                                                                        String path, String duration) {
                                                presenter.addAudio(file.getPath(), title, artist,
                                                        path, duration);
                                            }
                                        });
                            }
                        });
                break;
            case R.id.btn_add_option:
                // The three entered options go to the presenter when the dialog is saved.
                PollingOptionDialog pollingDialog = new PollingOptionDialog();
                pollingDialog.setListener(new PollingOptionDialog.PollingOptionListener() {
                    @Override
                    public void onOptionSaved(String optionA, String optionB, String optionC) {
                        presenter.addOption(optionA, optionB, optionC);
                    }
                });
                pollingDialog.show(getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Second step of adding an image: the selected Uri is passed to SelectedImageLauncher, and the
     * path it returns is what the presenter stores.
     */
    private void launchImageSelector(Uri imageUri) {
        imageLauncher = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
            @Override
            public void onImageSelected(String verticalVideoPath) {
                presenter.addImage(verticalVideoPath);
            }
        });
        imageLauncher.launch(this, imageUri);
    }

    /**
     * Both choices end in addVideo. A local video supplies a file path and metadata with a null
     * link, and a YouTube pick supplies only the link, with every other value null.
     */
    private void pickVideo() {
        mediaPicker = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
            @Override
            public void onVideoSelected(final Uri videoUri) {
                // The content Uri is turned into a file path before the metadata dialog opens, so
                // both the dialog and addVideo get a path.
                final String path = FileUtils.getPath(StoryMakerContentListActivity.this,
                        videoUri);

                MediaMetadataDialog.showMetadata(StoryMakerContentListActivity.this, path,
                        new MediaMetadataDialog.MediaMetadataListener() {
                            @Override
                            public void onMetadataSaved(String artist, String title,
                                                        String resolution, String duration) {

                                        presenter.addVideo(path,
                                                title,
                                                artist,
                                                resolution,
                                                duration,
                                                null);
                            }
                        });

            }

            @Override
            public void onYoutubeSelected(String link) {
                presenter.addVideo(null, null,
                        null,
                        null,
                        null,
                        link);
            }
        });
        mediaPicker.startFromActivity(this, 10001);
    }

    /**
     * Optional because these buttons may be absent from the layout. btn_right starts the
     * presenter's openPreview flow, btn_preview publishes, and btn_left acts like the back key.
     */
    @OnClick({R.id.btn_right, R.id.btn_left, R.id.btn_preview})
    @Optional
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                presenter.openPreview();
                break;
            case R.id.btn_preview:
                presenter.publish();
                break;
            case R.id.btn_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to whichever helpers exist and then to ActivityUtils. No request
        // code is checked here, so each receiver has to tell its own results apart.
        if(mediaPicker != null) {
            mediaPicker.handleResult(requestCode, resultCode, data);
        }
        if(imageLauncher != null) {
            imageLauncher.handleResult(requestCode, resultCode, data);
        }
        ActivityUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showItem(StoryListItem item) {
        // The passed item is not used; the whole list is redrawn and then scrolled to its last
        // row.
        adapter.notifyDataSetChanged();
        mRvContent.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void notifyItemChanged(int pos) {
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void showPreview(ArrayList<PostStoryItem> items, int draftId) {
        Intent i = new Intent(this, StoryPreviewActivity.class);
        i.putParcelableArrayListExtra("story", items);
        // Here draftId picks the menu type for the preview screen: -1 gives STORY, -2 VIDEO and -3
        // POLLING, and any other value adds no menu extra.
        switch (draftId) {
            case -1:
                i.putExtra("menu", AddMenuView.AddMenuType.STORY);
                break;
            case -2:
                i.putExtra("menu", AddMenuView.AddMenuType.VIDEO);
                break;
            case -3:
                i.putExtra("menu", AddMenuView.AddMenuType.POLLING);
                break;
        }
        startActivity(i);
    }

    public void updateMenu(boolean hasImage, boolean hasVideo) {

    }

    @Override
    public void openPreview(int draftId) {
        // Shows the settings dialog for this draft, and posting happens only through its callback.
        StoryMakerSettingsDialog dialog = new StoryMakerSettingsDialog();
        Bundle args = new Bundle();
        args.putInt("draft_id", draftId);
        dialog.setPostListener(new StoryMakerSettingsDialog.PostListener() {
            @Override
            public void onPosted(int draftId) {
                //start upload
                Intent uploadService = new Intent(StoryMakerContentListActivity.this.getContext(), UploadService.class);
                uploadService.putExtra("draft_id", draftId);
                startService(uploadService);

                Intent progress = new Intent(StoryMakerContentListActivity.this.getContext(), StoryMakerProgressActivity.class);
                progress.putExtra("draft_id", draftId);
                startActivity(progress);

                // The upload service and progress screen are started before finish so that work
                // goes on after this screen closes, and RESULT_OK tells the caller the draft was
                // posted.
                setResult(Activity.RESULT_OK);

                finish();

            }
        });
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showEditAudio(final int position, final String content, final String title, final String duration,
                  final String metadata) {
        // Prefills the metadata dialog with the item's current title, content, duration and
        // metadata. On save, the same position is updated through the presenter.
        MediaMetadataDialog.showWithValues(this, title, content, duration, metadata,
                new MediaMetadataDialog.MediaMetadataListener() {
                    @Override
                    public void onMetadataSaved(String artist, String title,
                                                String resolution, String duration) {
                        presenter.updateAudio(position, title, artist,
                                resolution, duration);


                    }
                });
    }

    @Override
    public void showEditOption(final int position, String optionA, String optionB, String optionC) {
        PollingOptionDialog pollingDialog = new PollingOptionDialog();
        // The values are set before show so the dialog opens with the current options of the item
        // at position.
        pollingDialog.setValues(optionA, optionB, optionC);
        pollingDialog.setListener(new PollingOptionDialog.PollingOptionListener() {
            @Override
            public void onOptionSaved(String optionA, String optionB, String optionC) {
                presenter.updateOption(position, optionA, optionB, optionC);
            }
        });
        pollingDialog.show(getSupportFragmentManager(), null);
    }
}
