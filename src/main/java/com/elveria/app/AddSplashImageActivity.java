/*
 * A screen for choosing, previewing and uploading the app's splash (loading) image. On creation it
 * shows the app name and, when a stored loading image and a positive loading_time exist, a
 * rendered preview of that image. Choosing a new image goes from MediaPickerHelper to
 * SelectedImageLauncher, with both fed from onActivityResult, and the result lands in splashPath.
 * Done uploads the file at splashPath, and on success copies it into the app's files directory and
 * records that copy as AppInfo.loading. Tapping the background fades the button overlay in or out.
 */
package com.elveria.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elveria.app.feature.story_maker.add_media.MediaPickerHelper;
import com.elveria.app.feature.story_maker.selected_image.SelectedImageLauncher;
import com.elveria.app.util.AnalyticsEvents;
import com.elveria.app.util.ErrorHandler;
import com.elveria.app.util.ImageLoader;
import com.elveria.app.view.LoadingDialog;
import com.elveria.lib.model.AppInfo;
import com.elveria.lib.model.CommonResponse;
import com.elveria.lib.network.ApiCallback;
import com.elveria.lib.network.ApiRepository;
import com.elveria.lib.network.ResultWrapper;
import com.elveria.lib.api.ProgressRequestBody;
import com.elveria.lib.util.FileUtils;
import com.elveria.lib.util.ImageUtils;
import com.elveria.lib.util.SharedPrefs;

import java.io.File;

public class AddSplashImageActivity extends Activity {

	@BindView(R.id.iv_splash_image) ImageView mIVSplashImage;
	@BindView(R.id.tv_label) TextView mTVLabel;

    LoadingDialog progressDialog;

    /**
     * Starts as the stored loading path. It is set to null when the stored image is previewed, so
     * Done just closes the screen until a new image is chosen.
     */
    String splashPath;

    MediaPickerHelper addMediaHelper;
    SelectedImageLauncher selectedImageHelper;

	@Override
	protected void onResume() {
		super.onResume();

        // The screen view is sent on every resume. BillionsApplication drops it while AppInfo has
        // no id.
        BillionsApplication.getInstance().sendScreenView(AnalyticsEvents.SCREEN_ADD_SPLASH_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_image);
        ButterKnife.bind(this);

		AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);

		// Each space becomes a line break, so "Blue Moon Cafe" shows on three lines.
		mTVLabel.setText(appInfo.name.replace(" ", "\n"));
		splashPath = appInfo.loading;
        String title = "";
        // A loading_time of zero or less leaves title empty, which skips the stored-image preview
        // below.
        if(appInfo.loading_time > 0) {
            title = "" + appInfo.loading_time;
        }
        if(splashPath != null && !title.isEmpty()) {
            // The callback receives the path of a saved image, which is then decoded into the
            // preview with the scale type the loader picks.
            ErrorHandler.loadLoadingImage(AddSplashImageActivity.this, splashPath, title, new ImageUtils.OnImageSavedListener() {
                @Override
                public void onSaved(String path) {
                    ImageLoader.loadBitmap(AddSplashImageActivity.this, path, new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap, ImageView.ScaleType scaleType) {
                            mIVSplashImage.setScaleType(scaleType);
                            mIVSplashImage.setImageBitmap(bitmap);
                        }
                    });
                }
            });
            // These run straight away, without waiting for the preview callback, so the label is
            // hidden even if the preview never arrives.
            splashPath = null;
            mTVLabel.setVisibility(View.INVISIBLE);
        }

		// A picked image goes on to selectedImageHelper. That helper is assigned a few lines
		// below, but it is only read when a picker result arrives after onCreate has finished.
		addMediaHelper = new MediaPickerHelper(new MediaPickerHelper.ResultCallback() {
			@Override
			public void onImageSelected(Uri uri) {
				selectedImageHelper.launch(AddSplashImageActivity.this, uri);
			}
		});

		selectedImageHelper = new SelectedImageLauncher(new SelectedImageLauncher.ResultCallback() {
			@Override
			public void onImageSelected(String saved) {
				// splashPath is replaced even by null. A null result keeps the old preview but
				// makes Done close without uploading.
				splashPath = saved;
				if (splashPath != null) {
					ImageLoader.loadBitmap(AddSplashImageActivity.this, splashPath, new ImageLoader.BitmapCallback() {
						@Override
						public void onBitmapReady(Bitmap bitmap, ImageView.ScaleType scaleType) {
							mIVSplashImage.setScaleType(scaleType);
							mIVSplashImage.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to both helpers in turn.
		if (addMediaHelper != null) {
			addMediaHelper.handleResult(requestCode, resultCode, data);
		}
		if (selectedImageHelper != null) {
			selectedImageHelper.handleResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("WrongViewCast")
	@OnClick({R.id.btn_add_image, R.id.btn_back, R.id.btn_done, R.id.mainLayout})
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mainLayout:
				toggleOverlay();
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_done:
                final String finalFileUri2 = splashPath;
                // Uploading needs a non-empty path to a file that exists. Otherwise Done simply
                // closes the screen.
                if(!TextUtils.isEmpty(finalFileUri2) && new File(finalFileUri2).exists()) {
					// The overlay fades out during the upload, and each of the two callbacks fades
					// it back in.
					findViewById(R.id.mainLayout).animate().alpha(0).setDuration(250).start();
                    progressDialog = LoadingDialog.open(AddSplashImageActivity.this, false);

                    ApiRepository.getInstance().uploadLoading(AppInfo.getId(),
							new File(finalFileUri2), new ProgressRequestBody.ProgressListener() {
                                @Override
                                public void onProgress(final int lessPro, long content_length, long read_bytes) {
                                    // Progress is posted to the UI thread before the dialog
                                    // message is changed. A value of 42 shows as "42%".
                                    AddSplashImageActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setMessage(lessPro +"%");
                                        }
                                    });
                                }
                            }, new ApiCallback<CommonResponse>() {
                                @Override
                                public void onSuccess(ResultWrapper<CommonResponse> result) {
                                    super.onSuccess(result);
									progressDialog.dismiss();
									showToast("Photo uploaded");
									findViewById(R.id.mainLayout).animate().alpha(1).setDuration(250).start();

									// splashPath still holds the uploaded file here, so the local
									// copy matches what the server received.
									saveSplashImage();
                                }

                                @Override
                                public void onError(String[] e, Throwable throwable) {
                                    super.onError(e, throwable);
									progressDialog.dismiss();
									showToast("Something went wrong, please try again.");
									findViewById(R.id.mainLayout).animate().alpha(1).setDuration(250).start();
                                }
                            });
                }else{
                    finish();
                }
                break;

			case R.id.btn_add_image:
				// The picker is started with request code 10000.
				addMediaHelper.startFromActivity(this, 10000);
				break;
        }
		// Sent after the switch, so every click is logged, background toggles included.
		BillionsApplication.getInstance().sendEvent(AnalyticsEvents.SCREEN_ADD_SPLASH_IMAGE, AnalyticsEvents.getViewLabel(view), null, null);
    }
	/**
	 * Full alpha means the overlay is shown, so a tap fades it out. A tap during a fade sees an
	 * alpha below 1 and fades it back in. The buttons stop responding while the overlay is hidden.
	 */
	@SuppressLint("WrongViewCast") void toggleOverlay() {
		float alpha = findViewById(R.id.mainLayout).getAlpha();
		if (alpha >= 1) {
			findViewById(R.id.mainLayout).animate().alpha(0).setDuration(250).start();
			findViewById(R.id.btn_back).setClickable(false);
			findViewById(R.id.btn_done).setClickable(false);
			findViewById(R.id.btn_add_image).setClickable(false);
		} else {
			findViewById(R.id.mainLayout).animate().alpha(1).setDuration(250).start();
			findViewById(R.id.btn_back).setClickable(true);
			findViewById(R.id.btn_done).setClickable(true);
			findViewById(R.id.btn_add_image).setClickable(true);
		}
	}
    @Override
    public void finish() {
        // Every way of leaving, including Back and Done without an upload, clears the story-maker
        // directory through the application.
        super.finish();
        ((BillionsApplication) getApplication()).clearImageCache();
    }

	void saveSplashImage() {
		// keep a local copy of the uploaded image as the splash image
		if (!TextUtils.isEmpty(splashPath) && new File(splashPath).exists()) {
			// The copy gets a generated .jpg name in internal storage, so the stored path no
			// longer depends on the picked file.
			String loadingPath = getFilesDir() + "/" + FileUtils.generateFileName(".jpg");
			try {
				File src = new File(splashPath);
				File des = new File(loadingPath);
				FileUtils.copyFile(src, des);

				// AppInfo.loading changes only after the copy succeeds. A failed copy is swallowed
				// and leaves the previous value.
				AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
				appInfo.loading = loadingPath;
				SharedPrefs.getInstance().putObject(appInfo, AppInfo.class);
			} catch (Exception e) {
			}
		}
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// The toast is centered on screen instead of shown at its default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
