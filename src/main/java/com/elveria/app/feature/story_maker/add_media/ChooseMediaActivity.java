/*
 * Lets the user pick media for a story and hands it back to the caller through setResult. Content
 * type 0 means images: the album opens the Matisse picker for up to 9 JPEG or PNG files, and the
 * camera writes a photo into a new MediaStore uri. Content type 1 means video: the system picker,
 * video capture or a typed YouTube url. Every button except back needs the storage and camera
 * permissions, and the clicked id is remembered so the same action resumes after a grant.
 * onActivityResult unpacks each request code and finishes with the result, except when several
 * images first go to CreateCollageActivity.
 */
package com.elveria.app.feature.story_maker.add_media;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.elveria.app.BillionsApplication;
import com.elveria.app.CreateCollageActivity;
import com.elveria.app.collage_image.GlideImageEngine;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.StringUtils;
import com.elveria.app.view.SimpleBarView;
import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.util.PermissionUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

public class ChooseMediaActivity extends AppCompatActivity {
    /**
     * Intent extra key for the content type; MediaPickerHelper sets it to 1 for video and leaves
     * it unset for images, which reads as 0.
     */
    public static String CONTENT_TYPE_KEY = "content_type";
    @BindView(R.id.et_youtube)
    TextView mETYoutube;
    @BindView(R.id.simple_bar)
    SimpleBarView tvLabel;

    /**
     * All three are checked together, so missing any one of them leads to a request for all three.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };
    /**
     * Matched in onRequestPermissionsResult to pick out this activity's own request.
     */
    int permissionRequestCode = 789;


    /**
     * Stored on every click so the album or camera action can be replayed once permissions are
     * granted.
     */
    int lastClickedId;
    /**
     * Set only by image capture. A non-null value makes onActivityResult return this uri whatever
     * the request code is, so launchAlbum clears it first.
     */
    Uri captureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cover_story);
        ButterKnife.bind(this);
        // Optional title from the starter, e.g. "Add Video" from MediaPickerHelper; without it the
        // bar keeps the layout's title.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            tvLabel.titleView.setText(title);
        }

        // 1 = video (youtube input shown), 0 = images
        int contentType = getIntent().getIntExtra(CONTENT_TYPE_KEY, 0);

        // The divider, button and field are shown only together and only for video, so in image
        // mode the youtube button is gone and cannot be clicked.
        findViewById(R.id.div_youtube).setVisibility(contentType == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_youtube).setVisibility(contentType == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.et_youtube).setVisibility(contentType == 1 ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.btn_album, R.id.btn_camera, R.id.btn_left, R.id.btn_youtube})
    @Optional
    public void actionClick(View view) {
        lastClickedId = view.getId();
        // Back is let through without permissions. Any other button first needs all of them;
        // otherwise permissions are requested and the click is replayed from
        // onRequestPermissionsResult.
        if (view.getId() == R.id.btn_left || PermissionUtils.hasPermissions(this, permissions)) {
            if (view.getId() == R.id.btn_album) {
                launchAlbum();
            } else if (view.getId() == R.id.btn_camera) {
                launchCamera();
            } else if (view.getId() == R.id.btn_left) {
                onBackPressed();
            } else if (view.getId() == R.id.btn_youtube) {
                String url = mETYoutube.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    CommonUtils.showToast(this, "Please input youtube url");
                } else {
                    // Spaces are stripped before validation, so "youtu.be/ abc" becomes
                    // "youtu.be/abc", and the stripped url is what goes back to the caller.
                    url = url.replace(" ", "");
                    // The url is accepted only if a video id can be extracted from it. It is
                    // returned in the "youtube" extra, which MediaPickerHelper reads.
                    if (!TextUtils.isEmpty(StringUtils.extractVideoId(url))) {
                        Intent data = new Intent();
                        data.putExtra("youtube", url);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        CommonUtils.showToast(this, "Please input another youtube url");
                    }
                }
            }
            // Logged for every click that passed the permission check, including back and rejected
            // youtube input; nothing is logged when permissions are requested instead.
            BillionsApplication.getInstance().sendEvent(AnalyticsEvents.EVENT_CHOOSE_MEDIA, AnalyticsEvents.getViewLabel(view), null, null);
        } else {
            PermissionUtils.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Tests the current grant state rather than grantResults. On denial nothing happens
            // and the user has to click again; only album and camera clicks are replayed.
            if (PermissionUtils.hasPermissions(ChooseMediaActivity.this, permissions)) {
                if (lastClickedId == R.id.btn_album) {
                    launchAlbum();
                } else if (lastClickedId == R.id.btn_camera) {
                    launchCamera();
                }
            }
        }
    }

    private void launchAlbum() {
        captureUri = null;
        Intent intent = new Intent();
        int contentType = getIntent().getIntExtra(CONTENT_TYPE_KEY, 0);
        if (contentType == 0) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_ALLOW_MULTIPLE and ACTION_GET_CONTENT are set on the intent in both cases, but
        // only the video branch starts that intent; images go through Matisse instead.
        if (contentType == 0) {
            // Up to 9 images, numbered in selection order; the result arrives under request code
            // 10000.
            Matisse.from(this)
                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                    .countable(true)
                    .maxSelectable(9)
                    .restrictOrientation(-1)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideImageEngine())
                    .theme(R.style.Image_Picker)
                    .forResult(10000);
        } else {
            intent.setTypeAndNormalize("video/*");
            // Request code 3: a video chosen in the system picker.
            startActivityForResult(intent, 3);
        }
    }


    private void launchCamera() {
        int contentType = getIntent().getIntExtra(CONTENT_TYPE_KEY, 0);
        if (contentType == 0) {
            ContentValues values = new ContentValues();
            // An empty image row is inserted first and the camera writes the photo to its uri;
            // captureUri keeps the uri for onActivityResult.
            captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Nothing is started when no camera app handles the intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(intent, 2);
            }
        } else {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Request code 4: the recorded video's uri comes back in the returned data.
                startActivityForResult(intent, 4);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the request code. After a photo capture the result intent, created when
        // the camera returned none, carries captureUri as its data.
        if (captureUri != null && resultCode == RESULT_OK) {
            if (data == null) {
                data = new Intent();
            }
            data.setData(captureUri);
            setResult(resultCode, data);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 10000) {
            // The Matisse uris are turned into strings, because the collage extra is an ArrayList
            // of String.
            List<Uri> uris = Matisse.obtainResult(data);
            ArrayList<String> images = new ArrayList<String>();
            for (int i = 0; i < uris.size(); i++) {
                images.add(uris.get(i).toString());
            }

            Intent intent = new Intent(this, CreateCollageActivity.class);
            intent.putExtra("image_collage", images);
            // Two or more images go to CreateCollageActivity under request 654 and this activity
            // stays open; a single image is returned directly as the data uri.
            if (images.size() > 1) {
                startActivityForResult(intent, 654);
            } else {
                data.setData(uris.get(0));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 654 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 3 || (requestCode == 4 && resultCode == Activity.RESULT_OK)) {
            setResult(resultCode, data);
            finish();
        } else {
            setResult(resultCode, data);
            finish();
        }
    }
}
