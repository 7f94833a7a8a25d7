package io.github.mthli.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BulletSpan;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Stand-in for Knife's KnifeText: an EditText whose selection can be made bold, italic,
 * underlined, struck through (character spans), or bulleted or quoted (paragraph spans), and
 * whose text converts to and from HTML with android.text.Html. Undo/redo history and links are
 * not here (nothing calls them).
 */
public class KnifeText extends EditText implements TextWatcher {

    public static final int FORMAT_BOLD = 0x01;
    public static final int FORMAT_ITALIC = 0x02;
    public static final int FORMAT_UNDERLINED = 0x03;
    public static final int FORMAT_STRIKETHROUGH = 0x04;
    public static final int FORMAT_BULLET = 0x05;
    public static final int FORMAT_QUOTE = 0x06;

    public KnifeText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    /**
     * Knife's own XML attributes (bullet and quote colours and sizes, history settings) are not
     * read; the spans use the platform's default look.
     */
    public KnifeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public KnifeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    public KnifeText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        addTextChangedListener(this);
    }

    public void bold(boolean valid) {
        characterFormat(FORMAT_BOLD, valid);
    }

    public void italic(boolean valid) {
        characterFormat(FORMAT_ITALIC, valid);
    }

    public void underline(boolean valid) {
        characterFormat(FORMAT_UNDERLINED, valid);
    }

    public void strikethrough(boolean valid) {
        characterFormat(FORMAT_STRIKETHROUGH, valid);
    }

    public void bullet(boolean valid) {
        paragraphFormat(FORMAT_BULLET, valid);
    }

    public void quote(boolean valid) {
        paragraphFormat(FORMAT_QUOTE, valid);
    }

    /**
     * Whether the selection has the format: every selected character (or, for a cursor, the one
     * before it), or every paragraph the selection touches for bullet and quote.
     */
    public boolean contains(int format) {
        Editable text = getEditableText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        switch (format) {
            case FORMAT_BOLD:
            case FORMAT_ITALIC:
            case FORMAT_UNDERLINED:
            case FORMAT_STRIKETHROUGH: {
                if (start == end) {
                    if (start == 0) return false;
                    start--;
                }
                boolean[] covered = new boolean[end - start];
                for (Object span : text.getSpans(start, end, spanClass(format))) {
                    if (!matches(span, format)) continue;
                    for (int i = Math.max(text.getSpanStart(span), start); i < Math.min(text.getSpanEnd(span), end); i++) {
                        covered[i - start] = true;
                    }
                }
                for (boolean c : covered) {
                    if (!c) return false;
                }
                return true;
            }
            case FORMAT_BULLET:
            case FORMAT_QUOTE: {
                int[] lines = paragraphs(text, start, end);
                for (int i = 0; i < lines.length; i += 2) {
                    if (lines[i] == lines[i + 1] || !hasParagraphSpan(text, format, lines[i], lines[i + 1])) return false;
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Drops every format (the text stays), putting the cursor at its end. */
    public void clearFormats() {
        setText(getEditableText().toString());
        setSelection(getEditableText().length());
    }

    public void hideSoftInput() {
        clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void fromHtml(String source) {
        // Before API 24 the platform parser has no ul/li support, so list items come back without
        // bullets; from 24 compact mode turns them into BulletSpans.
        Spanned spanned = Build.VERSION.SDK_INT >= 24
                ? Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(source);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }
        setText(builder);
    }

    public String toHtml() {
        // Before API 24 the platform converter writes no list markup for BulletSpan, so bullets
        // are lost in the HTML; Knife's own parser writes them as ul/li on every version.
        String html = Build.VERSION.SDK_INT >= 24
                ? Html.toHtml(getEditableText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL)
                : Html.toHtml(getEditableText());
        return html.trim();
    }

    /**
     * All three callbacks are empty; in Knife they feed the undo/redo history, so registering this
     * watcher in the constructors has no effect here.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    private void characterFormat(int format, boolean valid) {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start >= end) return;
        Editable text = getEditableText();
        // The format is taken off the selection; the parts of its spans outside it stay.
        for (Object span : text.getSpans(start, end, spanClass(format))) {
            if (!matches(span, format)) continue;
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) text.setSpan(newSpan(format), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spanEnd > end) text.setSpan(newSpan(format), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (valid) {
            text.setSpan(newSpan(format), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void paragraphFormat(int format, boolean valid) {
        Editable text = getEditableText();
        int[] lines = paragraphs(text, Math.min(getSelectionStart(), getSelectionEnd()),
                Math.max(getSelectionStart(), getSelectionEnd()));
        for (int i = 0; i < lines.length; i += 2) {
            for (Object span : text.getSpans(lines[i], lines[i + 1], spanClass(format))) {
                text.removeSpan(span);
            }
            if (valid && lines[i] < lines[i + 1]) {
                text.setSpan(newSpan(format), lines[i], lines[i + 1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Start/end pairs of the paragraphs (lines without their '\n') that [start, end] touches. */
    private static int[] paragraphs(CharSequence text, int start, int end) {
        int first = start;
        while (first > 0 && text.charAt(first - 1) != '\n') first--;
        int count = 1;
        for (int i = first; i < end && i < text.length(); i++) {
            if (text.charAt(i) == '\n') count++;
        }
        int[] lines = new int[count * 2];
        int lineStart = first;
        for (int k = 0; k < count; k++) {
            int lineEnd = lineStart;
            while (lineEnd < text.length() && text.charAt(lineEnd) != '\n') lineEnd++;
            lines[2 * k] = lineStart;
            lines[2 * k + 1] = lineEnd;
            lineStart = lineEnd + 1;
        }
        return lines;
    }

    private static boolean hasParagraphSpan(Spanned text, int format, int start, int end) {
        for (Object span : text.getSpans(start, end, spanClass(format))) {
            if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) return true;
        }
        return false;
    }

    private static Class<?> spanClass(int format) {
        switch (format) {
            case FORMAT_BOLD:
            case FORMAT_ITALIC:
                return StyleSpan.class;
            case FORMAT_UNDERLINED:
                return UnderlineSpan.class;
            case FORMAT_STRIKETHROUGH:
                return StrikethroughSpan.class;
            case FORMAT_BULLET:
                return BulletSpan.class;
            default:
                return QuoteSpan.class;
        }
    }

    private static boolean matches(Object span, int format) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            return format == FORMAT_BOLD ? style == Typeface.BOLD : style == Typeface.ITALIC;
        }
        // Underline subclasses (e.g. the IME's composing text) are not formats.
        return format != FORMAT_UNDERLINED || span.getClass() == UnderlineSpan.class;
    }

    private static Object newSpan(int format) {
        switch (format) {
            case FORMAT_BOLD:
                return new StyleSpan(Typeface.BOLD);
            case FORMAT_ITALIC:
                return new StyleSpan(Typeface.ITALIC);
            case FORMAT_UNDERLINED:
                return new UnderlineSpan();
            case FORMAT_STRIKETHROUGH:
                return new StrikethroughSpan();
            case FORMAT_BULLET:
                return new BulletSpan();
            default:
                return new QuoteSpan();
        }
    }
}
