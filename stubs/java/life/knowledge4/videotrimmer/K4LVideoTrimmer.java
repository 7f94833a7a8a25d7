package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Stand-in for K4L Video Trimmer 1.x's K4LVideoTrimmer. No video decoder runs here, so there is
 * no preview or range bar: the view keeps the source Uri, the maximum length and the destination,
 * shows the range it would keep (from 0 to the video's length, at most the maximum, when the
 * platform can tell the length) with Cancel and Save buttons. Save reports the range and, since
 * nothing is cut here, hands the source Uri on to getResult; Cancel calls cancelAction.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private static final String TAG = "K4LVideoTrimmer";

    private final TextView infoView;
    private Uri src;
    private String destinationPath;
    private int maxDurationMs;
    private long durationMs = -1;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    private final Runnable preparedNotice = new Runnable() {
        @Override
        public void run() {
            if (onK4LVideoListener != null) onK4LVideoListener.onVideoPrepared();
        }
    };

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        infoView = new TextView(context);
        infoView.setGravity(Gravity.CENTER);
        column.addView(infoView);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTrimVideoListener != null) onTrimVideoListener.cancelAction();
            }
        });
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        buttons.addView(cancel);
        buttons.addView(save);
        column.addView(buttons);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        durationMs = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), videoURI);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) durationMs = Long.parseLong(duration);
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot read the length of " + videoURI, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        updateInfo();
        removeCallbacks(preparedNotice);
        post(preparedNotice);
    }

    public void setDestinationPath(String finalPath) {
        destinationPath = finalPath;
    }

    /** The longest range that may be kept, in seconds. */
    public void setMaxDuration(int maxDuration) {
        maxDurationMs = maxDuration * 1000;
        updateInfo();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.onK4LVideoListener = onK4LVideoListener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Stops the trimmer's pending work (only the prepared notice can be pending here). */
    public void destroy() {
        removeCallbacks(preparedNotice);
    }

    private long endMs() {
        if (durationMs < 0) return maxDurationMs;
        return maxDurationMs > 0 ? Math.min(durationMs, maxDurationMs) : durationMs;
    }

    private void updateInfo() {
        infoView.setText(src == null ? "" : format(0) + " - " + format(endMs()));
    }

    private void onSaveClicked() {
        if (onTrimVideoListener == null || src == null) return;
        onTrimVideoListener.onTrimStarted();
        Log.i(TAG, "Trim range " + format(0) + " - " + format(endMs()) + " of " + src
                + " (kept as is; destination " + destinationPath + ")");
        // Only the source Uri is ever reported here, with nothing cut or written to the
        // destination path. The library writes the kept range to a new file there and reports that
        // file's Uri. It falls back to the source Uri only when the whole video is kept, so a
        // video longer than the maximum comes back whole in this stub but trimmed in the library.
        onTrimVideoListener.getResult(src);
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
