/*
 * Rich text editor built on KnifeText that adds whole-text alignment and a link to a
 * FormatActionBar. A "Format" item in the selection and insertion action menus opens the bar,
 * which then calls the toggle and align methods here. Alignment is kept as view gravity and
 * encoded by toHtml as an outer center or right tag, which setText reads back, so HTML round-trips
 * keep it. Text edits and formatting changes report raw text and HTML to an optional
 * TextChangeListener.
 */
package com.elveria.app.view.richeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import billions.subs.mager.R;

import com.elveria.lib.util.CommonUtils;
import com.elveria.lib.view.FontUtils;

import io.github.mthli.knife.KnifeText;

public class XRichEditText extends KnifeText implements ActionMode.Callback {

    public interface TextChangeListener {
        void onTextChanged(String rawText, String htmlText);
    }

    private FormatActionBar formatActionBar;
    private TextChangeListener textChangeListener;

    /**
     * The original key listener and gravity are saved in init before any change, so
     * setInputEnabled and plain-text setText can restore them.
     */
    private KeyListener keyListener;
    private int defaultGravity;

    /**
     * Null for the one-argument constructor, and read in init to pick the font.
     */
    private AttributeSet attrs;

    public XRichEditText(Context context) {
        super(context);
        init();
    }

    public XRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        init();
    }

    public XRichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        init();
    }


    public XRichEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.attrs = attrs;
        init();
    }

    private void init() {
        keyListener = getKeyListener();
        defaultGravity = getGravity();

        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            int fontResourceId = FontUtils.getFontResourceId(getContext(), attrs);
            Typeface typeface = ResourcesCompat.getFont(getContext(), fontResourceId);
            setTypeface(typeface);

            // The insertion action mode callback exists only on API 23 and up, while the selection
            // menu is hooked on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setCustomInsertionActionModeCallback(this);
            }
            setCustomSelectionActionModeCallback(this);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // -123 is the item id that onActionItemClicked matches. The editor also attaches itself to
        // the bar here so the bar's buttons have a target.
        menu.add(Menu.NONE, -123, 1, "Format").setIcon(R.drawable.ic_format).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (formatActionBar != null) formatActionBar.setRichEditor(this);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the action mode the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == -123 && formatActionBar != null) {
            // The selection is saved before hiding the keyboard, then set again with focus
            // requested, so the bar's buttons act on the range chosen when Format was tapped.
            int selStart = this.getSelectionStart();
            int selEnd = this.getSelectionEnd();

            hideSoftInput();

            setSelection(selStart, selEnd);
            requestFocus();
            if (!formatActionBar.isActionBarVisible()) formatActionBar.setVisibility(VISIBLE);
        }
        // Returns false for every item, including Format.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    public void setFormatActionBar(FormatActionBar actionBar) {
        formatActionBar = actionBar;
    }

    public void setOnTextChangedListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setInputEnabled(boolean enabled) {
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
        // A null key listener blocks typing, and enabling restores the listener saved in init.
        setKeyListener(enabled ? keyListener : null);
    }

    /**
     * Whole-text alignment comes from outer center or right tags, which toHtml() writes back out on
     * save.
     */
    public void setText(String html) {
        // For example, "<center>Hi</center>" sets CENTER and is parsed as HTML, while plain "Hi"
        // is set as text and gravity returns to the saved default. Null or empty input takes the
        // plain branch.
        if (!TextUtils.isEmpty(html) && CommonUtils.containsHtml(html)) {
            if (html.startsWith("<center>") && html.endsWith("</center>")) {
                setGravity(Gravity.CENTER);
            } else if (html.startsWith("<right>") && html.endsWith("</right>")) {
                setGravity(Gravity.END);
            } else {
                setGravity(Gravity.START);
            }
            super.fromHtml(html);
        } else {
            super.setText(html);
            setGravity(defaultGravity);
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        super.afterTextChanged(text);
        notifyTextChanged();
    }

    void notifyTextChanged() {
        // Does nothing without a listener, and each call serializes the whole text through toHtml.
        if (textChangeListener != null && getEditableText() != null)
            textChangeListener.onTextChanged(getEditableText().toString(), toHtml());
    }


    public void toggleBold() {
        // Each toggle asks contains whether the style is present, applies the opposite, then
        // reports the new HTML at once.
        boolean isBold = !contains(Typeface.BOLD);
        bold(isBold);
        notifyTextChanged();
    }

    public void toggleItalic() {
        boolean isItalic = !contains(Typeface.ITALIC);
        italic(isItalic);
        notifyTextChanged();
    }

    public void toggleUnderline() {
        boolean isUnderline = !contains(3);
        underline(isUnderline);
        notifyTextChanged();
    }

    public void toggleStrikethrough() {
        boolean isStrikethrough = !contains(4);
        strikethrough(isStrikethrough);
        notifyTextChanged();
    }

    public void toggleQuote() {
        boolean isQuote = !contains(6);
        quote(isQuote);
        notifyTextChanged();
    }

    public void toggleBullet() {
        boolean isBullet = !contains(5);
        bullet(isBullet);
        notifyTextChanged();
    }

    public void alignCenter() {
        applyAlignment(8);
    }

    public void alignLeft() {
        applyAlignment(9);
    }

    public void alignRight() {
        applyAlignment(10);
    }

    /**
     * Toggles alignment: if the text already has this alignment, it reverts to START. For example,
     * centered text with alignCenter becomes START, and left text with alignRight becomes END.
     * Because contains(9) is always true, alignLeft always sets START. Gravity changes do not edit
     * the text, so the listener is notified here.
     */
    private void applyAlignment(int align) {
        if (contains(align)) {
            setGravity(Gravity.START);
        } else {
            switch (align) {
                case 8:
                    setGravity(Gravity.CENTER);
                    break;
                case 10:
                    setGravity(Gravity.END);
                    break;
                default:
                    setGravity(Gravity.START);
                    break;
            }
        }
        notifyTextChanged();
    }

    public boolean isAligned() {
        // contains(9) is always true, so this always returns true.
        return contains(8) || contains(10) || contains(9);
    }

    @Override
    public boolean contains(int actionId) {
        boolean isActive = false;
        // Ids 8 and 10 are read from the HTML that toHtml builds from gravity, so they follow
        // getGravity. Id 9 is always true, and other ids go to KnifeText.
        String html = toHtml();
        switch (actionId) {
            case 8:
                isActive = html.startsWith("<center>") && html.endsWith("</center>");
                break;
            case 10:
                isActive = html.startsWith("<right>") && html.endsWith("</right>");
                break;
            case 9:
                isActive = true;
                break;
            default:
                isActive = super.contains(actionId);
        }
        return isActive;
    }

    @Override
    public void clearFormats() {
        // isAligned is always true, so gravity is always reset to START before the spans are
        // cleared.
        if (isAligned()) setGravity(Gravity.START);
        super.clearFormats();
    }

    @Override
    public String toHtml() {
        String html = super.toHtml();
        // Only CENTER and the right-aligned gravities add a wrapper. Other output stays unwrapped,
        // which setText maps back to START.
        switch (getGravity()) {
            case Gravity.CENTER:
                html = "<center>" + html + "</center>";
                break;
            // TextView adds TOP when no vertical gravity was given
            case Gravity.TOP | Gravity.RIGHT:
            case Gravity.TOP | Gravity.END:
                html = "<right>" + html + "</right>";
                break;
        }
        return html;
    }
}
