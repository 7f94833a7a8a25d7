/*
 * Bitmap helpers: saving a bitmap to a file on a background thread, decoding a file at reduced
 * size, reading EXIF rotation, capturing the activity's view tree as an image, darkening a bitmap
 * or giving it a solid background, checking that a file decodes as an image, and grabbing a video
 * frame. decodeSampledBitmap relies on calculateInSampleSize, and captureScreen chains
 * withBackgroundColor and getScreenRatio with ViewCapture calls.
 */
package com.elveria.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageUtils {

	/**
	 * Receives the saved file's path on the main thread, or null when writing failed.
	 */
	public interface OnImageSavedListener {
		public void onSaved(String path);
	}

	/**
	 * Compresses the image data and writes it to the specified path on a
	 * background thread. The listener receives the written path, or null on failure.
	 * @param format
	 *            The format of the compressed image
	 * @param quality
	 *            From 0-100 the amount of image compression from the original
	 * @param bitmap
	 *            Image data
	 * @param path
	 *            Path to write the resulting image
	 */
	public static void saveBitmap(final Bitmap.CompressFormat format, final int quality,
								  final Bitmap bitmap, String path, final OnImageSavedListener listener) {

		// doInBackground writes the file off the main thread; onPostExecute then passes the result
		// to the listener on the main thread.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return writeFile(params);
			}

			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}

			protected String writeFile(Void... params) {

				File file = new File(path);

				try {
					FileOutputStream fos = new FileOutputStream(file);

					// Write the image in the chosen compressed format at the
					// requested quality value
					bitmap.compress(format, quality, fos);

					fos.close();
					return (file.getPath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// IO errors are printed and become a null result.
				return (null);
			}

			protected void onResult(String result) {
				if (listener != null)
					listener.onSaved(result);
			}

		}.execute();
	}

	public static Bitmap decodeSampledBitmap(String filePath, int width, int height) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only the dimensions into options without allocating pixels; the
		// second decodes with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, width, height);

		options.inJustDecodeBounds = false;

		return (BitmapFactory.decodeFile(filePath, options));
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate half sizes
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubles the power-of-two factor while both halved sides still exceed the request, so
			// the result is never smaller than requested; e.g. 4000x3000 for 1000x750 halves to
			// 2000x1500, a factor of 2 gives 1000, which is not above 1000, so 2.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return (inSampleSize);
	}

	public static int getExifRotation(String file) {

		try {
			ExifInterface exifReader = new ExifInterface(file);
			// Only the three plain rotations map to degrees; flipped orientations, a missing tag
			// and read errors give 0.
			switch (exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return (90);
				case ExifInterface.ORIENTATION_ROTATE_180:
					return (180);
				case ExifInterface.ORIENTATION_ROTATE_270:
					return (270);
			}
		} catch (IOException e) {}

		return (0);
	}

	@SuppressWarnings("unused")
    public static Bitmap captureScreen(Context context) {

		// The context must be an Activity, or this cast throws.
		View view = ((Activity) context).findViewById(android.R.id.content);
		if (view != null) view = view.getRootView();

		Bitmap bitmap = null;
		if (view != null && view.getWidth() > 0) {
			bitmap = ViewCapture.captureView(view);
			// Drawing over black turns transparent areas black.
			bitmap = withBackgroundColor(bitmap, Color.BLACK);
		}
		if (bitmap != null) {
			// Crops the height by getScreenRatio's fraction; a ratio of 0 skips the crop.
			if (getScreenRatio(context) > 0) {
				bitmap =
						Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) ((float) bitmap.getHeight() * getScreenRatio(context)));
			}
			bitmap = ViewCapture.resizeForScreen(context, bitmap);
		}

		return (bitmap);
	}

	public static float getScreenRatio(Context context) {

		Point smallPoint = new Point();
		Point bigPoint = new Point();
		float ratio = 0;
		if (context instanceof Activity) {
			((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(smallPoint);
			((Activity) context).getWindowManager().getDefaultDisplay().getSize(bigPoint);
			// getRealSize gives the full display and getSize the area left to the app, so the
			// ratio is usable height over full height, e.g. 1794 / 1920 ≈ 0.93; a non-activity
			// context gives 0.
			ratio = (float) bigPoint.y / (float) smallPoint.y;
		}

		return ratio;
	}

	public static Bitmap darken(Bitmap bitmap) {

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Color.RED);
		// Scales each color channel by 0x7F/0xFF, about half, leaving alpha alone; the bitmap is
		// drawn onto itself, so it changes in place and must be mutable.
		paint.setColorFilter(new LightingColorFilter(0xFF7F7F7F, 0x00000000));
		canvas.drawBitmap(bitmap, new Matrix(), paint);

		return (bitmap);
	}

	public static Bitmap withBackgroundColor(Bitmap bitmap, int backColor) {

		// A new bitmap of the same size and config is filled with the color, then the source is
		// drawn on top; the source itself is left as is.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		result.eraseColor(backColor);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);

		return (result);
	}

	public static boolean isValidImage(String path) {

		boolean valid = false;
		// A missing or empty file is invalid without decoding; otherwise a bounds-only decode
		// leaves outWidth and outHeight at -1 when the data is not a decodable image.
		if (new File(path).exists() && new File(path).length() > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			valid = opts.outWidth != -1 && opts.outHeight != -1;
		}

		return (valid);
	}

	public static Bitmap getVideoFrame(String videoPath) throws Throwable {

		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			// From API 14 the overload taking a request-header map is used, here with an empty
			// map.
			if (Build.VERSION.SDK_INT >= 14) retriever.setDataSource(videoPath, new HashMap<String,
					String>());
			else {
				retriever.setDataSource(videoPath);
			}
			return retriever.getFrameAtTime();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is wrapped in a Throwable carrying the original message; the finally
			// block releases the retriever on success and failure alike.
			throw new Throwable(
					"Exception in " + "retrieveVideoFrameFromVideo(String videoPath)" + e.getMessage());
		} finally {
			if (retriever != null) {
				retriever.release();
			}
		}
	}

}
