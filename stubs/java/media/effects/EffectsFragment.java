package media.effects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the photo-effects fragment media.effects.EffectsFragment (origin unknown; its API
 * is taken from its caller). It shows the image at the "img_path" argument with a filter applied,
 * starting with the filter id in the "f" argument. A filter id is a resource id whose entry name
 * names the effect (none, autofix, bw, brightness, contrast, crossprocess, documentary, filllight,
 * grain, lomoish, posterize, saturate, sepia, sharpen, temperature, tint, vignette); an unknown
 * name shows the image unfiltered. The filters really change the pixels: a ColorMatrix, plus
 * auto-levels, grain, posterize, sharpen or vignette where the effect needs them. Decoding and
 * filtering run in order on one worker thread; results come back on the main thread.
 */
public class EffectsFragment extends Fragment {

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    private static final int MAX_SIDE = 1280;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    /** Touched only on the worker thread. */
    private Bitmap source;
    private volatile Bitmap filtered;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (filtered != null) {
            imageView.setImageBitmap(filtered);
        }
        return imageView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        final String path = args != null ? args.getString("img_path") : null;
        final String effect = effectName(args != null ? args.getInt("f") : 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                source = decode(path);
                show(source == null ? null : Filter.forName(effect).apply(source));
            }
        });
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    public void applyFilter(int effectId) {
        final String effect = effectName(effectId);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (source != null) {
                    show(Filter.forName(effect).apply(source));
                }
            }
        });
    }

    /** Hands over the image as shown, once every filter asked for so far has been applied. */
    public void requestBitmap(final BitmapCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = filtered;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmap(bitmap);
                    }
                });
            }
        });
    }

    private void show(final Bitmap bitmap) {
        filtered = bitmap;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private String effectName(int effectId) {
        Context context = getContext();
        if (context == null || effectId == 0) return "none";
        try {
            return context.getResources().getResourceEntryName(effectId);
        } catch (Resources.NotFoundException e) {
            return "none";
        }
    }

    private static Bitmap decode(String path) {
        if (path == null) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = new BufferedInputStream(new FileInputStream(path));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** One effect: a colour matrix and the pixel operations a matrix cannot do. */
    private static final class Filter {

        ColorMatrix matrix;
        boolean autoLevels;
        boolean sharpen;
        int posterizeLevels;
        int grain;
        float vignette;

        static Filter forName(String name) {
            Filter f = new Filter();
            switch (name) {
                case "autofix":
                    f.autoLevels = true;
                    break;
                case "bw":
                    f.matrix = concat(saturation(0f), contrast(1.3f));
                    break;
                case "brightness":
                    f.matrix = scale(1.4f, 1.4f, 1.4f);
                    break;
                case "contrast":
                    f.matrix = contrast(1.4f);
                    break;
                case "crossprocess":
                    f.matrix = concat(new ColorMatrix(new float[]{
                            1.2f, 0, 0, 0, -10,
                            0, 1.1f, 0, 0, 5,
                            0, 0, 0.75f, 0, 40,
                            0, 0, 0, 1, 0}), contrast(1.1f));
                    break;
                case "documentary":
                    f.matrix = concat(saturation(0f), contrast(1.2f));
                    f.vignette = 0.35f;
                    break;
                case "filllight":
                    f.matrix = new ColorMatrix(new float[]{
                            0.8f, 0, 0, 0, 50,
                            0, 0.8f, 0, 0, 50,
                            0, 0, 0.8f, 0, 50,
                            0, 0, 0, 1, 0});
                    break;
                case "grain":
                    f.grain = 24;
                    break;
                case "lomoish":
                    f.matrix = concat(saturation(1.3f), contrast(1.3f));
                    f.vignette = 0.6f;
                    break;
                case "posterize":
                    f.posterizeLevels = 4;
                    break;
                case "saturate":
                    f.matrix = saturation(1.7f);
                    break;
                case "sepia":
                    f.matrix = new ColorMatrix(new float[]{
                            0.393f, 0.769f, 0.189f, 0, 0,
                            0.349f, 0.686f, 0.168f, 0, 0,
                            0.272f, 0.534f, 0.131f, 0, 0,
                            0, 0, 0, 1, 0});
                    break;
                case "sharpen":
                    f.sharpen = true;
                    break;
                case "temperature":
                    f.matrix = scale(1.1f, 1.0f, 0.85f);
                    break;
                case "tint":
                    f.matrix = scale(1.08f, 0.9f, 1.08f);
                    break;
                case "vignette":
                    f.vignette = 0.7f;
                    break;
                default:
                    break;
            }
            return f;
        }

        private static ColorMatrix saturation(float value) {
            ColorMatrix m = new ColorMatrix();
            m.setSaturation(value);
            return m;
        }

        private static ColorMatrix scale(float r, float g, float b) {
            ColorMatrix m = new ColorMatrix();
            m.setScale(r, g, b, 1f);
            return m;
        }

        private static ColorMatrix contrast(float c) {
            float t = 128f * (1f - c);
            return new ColorMatrix(new float[]{
                    c, 0, 0, 0, t,
                    0, c, 0, 0, t,
                    0, 0, c, 0, t,
                    0, 0, 0, 1, 0});
        }

        private static ColorMatrix concat(ColorMatrix first, ColorMatrix then) {
            ColorMatrix m = new ColorMatrix(first);
            m.postConcat(then);
            return m;
        }

        Bitmap apply(Bitmap src) {
            int w = src.getWidth();
            int h = src.getHeight();
            int[] px = new int[w * h];
            src.getPixels(px, 0, w, 0, 0, w, h);
            if (sharpen) {
                px = sharpen(px, w, h);
            }
            int[] lo = {0, 0, 0};
            int[] hi = {255, 255, 255};
            if (autoLevels) {
                levels(px, lo, hi);
            }
            float[] m = matrix != null ? matrix.getArray() : null;
            Random random = new Random(w * 31L + h);
            float cx = w / 2f, cy = h / 2f;
            float maxDistance = (float) Math.hypot(cx, cy);
            int step = posterizeLevels > 1 ? 255 / (posterizeLevels - 1) : 0;
            for (int y = 0, i = 0; y < h; y++) {
                for (int x = 0; x < w; x++, i++) {
                    int c = px[i];
                    int a = c >>> 24;
                    float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    if (autoLevels) {
                        r = (r - lo[0]) * 255f / Math.max(1, hi[0] - lo[0]);
                        g = (g - lo[1]) * 255f / Math.max(1, hi[1] - lo[1]);
                        b = (b - lo[2]) * 255f / Math.max(1, hi[2] - lo[2]);
                    }
                    if (m != null) {
                        float nr = m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4];
                        float ng = m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9];
                        float nb = m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14];
                        r = nr;
                        g = ng;
                        b = nb;
                    }
                    if (grain > 0) {
                        float noise = (random.nextFloat() * 2f - 1f) * grain;
                        r += noise;
                        g += noise;
                        b += noise;
                    }
                    if (vignette > 0) {
                        float d = (float) Math.hypot(x - cx, y - cy) / maxDistance;
                        float k = 1f - vignette * d * d;
                        r *= k;
                        g *= k;
                        b *= k;
                    }
                    int ir = clamp(r), ig = clamp(g), ib = clamp(b);
                    if (step > 0) {
                        ir = Math.round(ir / (float) step) * step;
                        ig = Math.round(ig / (float) step) * step;
                        ib = Math.round(ib / (float) step) * step;
                    }
                    px[i] = (a << 24) | (ir << 16) | (ig << 8) | ib;
                }
            }
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            out.setPixels(px, 0, w, 0, 0, w, h);
            return out;
        }

        /** The darkest and brightest value of each channel, ignoring the outer 0.5% of pixels. */
        private static void levels(int[] px, int[] lo, int[] hi) {
            int[][] histogram = new int[3][256];
            for (int c : px) {
                histogram[0][(c >> 16) & 0xff]++;
                histogram[1][(c >> 8) & 0xff]++;
                histogram[2][c & 0xff]++;
            }
            int clip = px.length / 200;
            for (int ch = 0; ch < 3; ch++) {
                int sum = 0, v = 0;
                while (v < 255 && (sum += histogram[ch][v]) <= clip) v++;
                lo[ch] = v;
                sum = 0;
                v = 255;
                while (v > 0 && (sum += histogram[ch][v]) <= clip) v--;
                hi[ch] = Math.max(v, lo[ch] + 1);
            }
        }

        /** 3x3 sharpening kernel (centre 5, edges -1); border pixels stay as they are. */
        private static int[] sharpen(int[] px, int w, int h) {
            int[] out = px.clone();
            for (int y = 1; y < h - 1; y++) {
                for (int x = 1; x < w - 1; x++) {
                    int i = y * w + x;
                    int v = 0;
                    for (int shift = 0; shift <= 16; shift += 8) {
                        int sum = 5 * ((px[i] >> shift) & 0xff)
                                - ((px[i - 1] >> shift) & 0xff) - ((px[i + 1] >> shift) & 0xff)
                                - ((px[i - w] >> shift) & 0xff) - ((px[i + w] >> shift) & 0xff);
                        v |= clamp(sum) << shift;
                    }
                    out[i] = (px[i] & 0xff000000) | v;
                }
            }
            return out;
        }

        private static int clamp(float v) {
            return v < 0 ? 0 : v > 255 ? 255 : (int) v;
        }
    }
}
