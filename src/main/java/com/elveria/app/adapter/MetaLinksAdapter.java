/*
 * Edits a set of links held as a flat JSON object of handle-to-value strings, with one editable
 * RecyclerView row per entry. The constructor turns each primitive entry into a MetaLink whose
 * type parseType guesses from its handle. applyType then fills in that row's title, hint, input
 * kind and prefix. Edits flow back through each holder's TextWatcher into links and on to the
 * LinkChangeListener. isComplete, onSaveClicked and toJson share one rule: a value counts only
 * when it is non-empty and longer than its prefix.
 */
package com.elveria.app.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import billions.subs.mager.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class MetaLinksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told after every text edit in any row; while it is null, edits are still stored but nobody
     * is told.
     */
    LinkChangeListener listener;
    /**
     * Backing list in display order; its indexes are the adapter positions used by every method
     * here.
     */
    ArrayList<MetaLink> links = new ArrayList<>();

    public enum LinkType {
        WHATSAPP, TELEGRAM,
        LINE, FACEBOOK, INSTAGRAM,
        GOOGLE_PLUS,
        TWITTER, YOUTUBE, VEVO, SOUNDCLOUD, SPOTIFY,
        TOKOPEDIA, BUKALAPAK, WEBSITE;

        @Override
        public String toString() {
            // Capitalizes only the first letter and turns the suffix into a plus sign, e.g.
            // GOOGLE_PLUS gives "Google+" and WHATSAPP gives "Whatsapp". getUnusedTypeNames
            // returns these strings, and parseType maps each of them back to its type.
            return name().charAt(0) + name().substring(1).toLowerCase().replace("_plus", "+");
        }
    }

    public MetaLinksAdapter(String metaLinksJson) {
        // If the string does not parse as a JSON object, the exception is only logged and the
        // adapter starts with no rows.
        JsonObject root = null;
        try {
            root = new Gson().fromJson(metaLinksJson, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (root != null && root.size() != 0) {
            links.clear();
            for (Map.Entry<String, JsonElement> item : root.entrySet()) {
                // Values that are null, a JSON object or an array are skipped.
                if (!item.getValue().isJsonPrimitive()) continue;
                // Entry keys become handles, and numbers or booleans are stored by their string
                // form.
                links.add(new MetaLink(item.getKey(), item.getValue().getAsString()));
            }
        }
    }

    public void setListener(LinkChangeListener listener) {
        this.listener = listener;
    }

    public int addLink(LinkType type) {
        // Ends as one past the last existing row of this type, so the new row joins its group; it
        // stays null when no row has the type.
        Integer index = null;
        for (int i = 0; i < links.size(); i++) {
            index = links.get(i).type == type ? Integer.valueOf(i + 1) : index; // add next to its T
        }
        if (index != null) {
            links.add(index, new MetaLink(type));
        } else {
            links.add(new MetaLink(type));
            index = getItemCount() - 1; // last index
        }
        // Appending at the end goes through notifyDataSetChanged(); an insert in the middle goes through notifyItemInserted(index).
        if (index == getItemCount() - 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(index);
        }
        // The returned value is the position the new row now occupies.
        return index;
    }

    public int addLinkByName(String name) {
        // The name goes through parseType, so any unrecognized string adds a WEBSITE row.
        return addLink(parseType(name));
    }

    /**
     * Rows that toJson will write count as saved from now on, so they may no longer be emptied.
     */
    public void onSaveClicked() {
        for (MetaLink ml : links) {
            // Same test as toJson. E.g. a new FACEBOOK row whose text is exactly its prefix stays
            // new and is left out of the saved JSON.
            if (!TextUtils.isEmpty(ml.value) && ml.value.length() > ml.prefix.length()) {
                ml.isNew = false;
            }
        }
    }

    /**
     * False only when a row loaded from existing data has an empty value or only its prefix; newly
     * added empty rows do not count.
     */
    public boolean isComplete() {
        boolean isOk = true;
        for (MetaLink ml : links) {
            // A loaded TELEGRAM row edited back to just its prefix has a length equal to the
            // prefix and fails here. The same text in a row added by addLink passes, because isNew
            // is still true.
            if ((TextUtils.isEmpty(ml.value) || ml.value.length() <= ml.prefix.length()) && !ml.isNew) {
                isOk = false;
                break;
            }
        }
        return isOk;
    }

    public String toJson() {
        JsonObject data = new JsonObject();
        for (MetaLink ml : links) {
            if (!TextUtils.isEmpty(ml.value) && ml.value.length() > ml.prefix.length()) {
                // Keys are the row handles, so if two rows share a handle the later value replaces
                // the earlier one. A LINE row is written as typed, with no prefix added.
                data.addProperty(ml.handle, ml.value);
            }
        }
        String json = data.toString();
        return json;
    }

    public String[] getUnusedTypeNames() {
        ArrayList<String> typeNames = new ArrayList<>();
        boolean isUnused = true;
        // A type stays on offer unless some row of it has unique false. WHATSAPP and WEBSITE are
        // the only types applyType marks unique, so they are offered however many rows they have;
        // every other type drops out once one row of it exists.
        for (LinkType t : LinkType.values()) {
            isUnused = true;
            for (MetaLink ml : links) {
                if (ml.type == t) {
                    if (!ml.unique) {
                        isUnused = false;
                        break;
                    }
                }
            }
            if (isUnused) {
                typeNames.add(t.toString());
            }
        }
        String[] arr = new String[typeNames.size()];
        typeNames.toArray(arr);
        return arr;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // Passing parent with attachToRoot false gives the row the list's layout params without
        // attaching it; RecyclerView attaches it itself.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_meta_links_item, parent, false);
        viewHolder = new AdapterViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is read at the holder's adapter position, as the text watcher below does at each edit.
        final MetaLink ml = links.get(holder.getAdapterPosition());

        // Our layout
        if (holder instanceof AdapterViewHolder) {
            final AdapterViewHolder h = (AdapterViewHolder) holder;
            // Taking the old watcher off first stops the setText calls below from writing this
            // row's text into the row the holder showed before.
            if (h.watcher != null) {
                h.etMetaValue.removeTextChangedListener(h.watcher);
            }
            h.llMetaTitle.setVisibility(View.VISIBLE);

            // Title by handle number: handle number 0 (as in "wa0") shows the bare type name.
            // Higher numbers hide the title row, so the entry sits under the first row of its
            // group. Handles with no digits fall to getTitle, which then also gives just the type
            // name.
            if (ml.getNumber() != null && ml.getNumber() == 0) {
                h.tvMetaTitle.setText(ml.type.toString());
            } else if (ml.getNumber() != null && ml.getNumber() > 0) {
                h.llMetaTitle.setVisibility(View.GONE);
            } else {
                h.tvMetaTitle.setText(ml.getTitle());
            }
            h.etMetaValue.setHint(ml.hint);
            h.etMetaValue.setInputType(ml.inputType.equalsIgnoreCase("phone") ? 3 : 1); // input type 3: phone, 1: text

            // An empty URL row is seeded with its prefix, so the user only types the id after it;
            // phone and text rows start blank, including LINE despite its "@" prefix.
            if (!TextUtils.isEmpty(ml.value)) {
                h.etMetaValue.setText(ml.value);
            } else {
                if (ml.inputType.equalsIgnoreCase("url")) {
                    h.etMetaValue.setText(ml.prefix);
                } else {
                    h.etMetaValue.setText(null);
                }
            }
            // Moves the cursor to the end, after any seeded prefix.
            h.etMetaValue.setSelection(h.etMetaValue.getText().length());

            h.btnMetaRemove.setVisibility(View.GONE);

            // set icon
            h.ivMetaIcon.setImageResource(getIconResource(ml.type));
            // The previous watcher is removed at the start of each bind, so a recycled EditText
            // carries one watcher that writes to the row at h.getAdapterPosition().
            h.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the full text, prefix included; this is the value that the length
                    // checks compare against prefix length.
                    links.get(h.getAdapterPosition()).value = h.etMetaValue.getText().toString();
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            };
            // Added only after the setText above, so binding by itself never changes a row's value
            // or fires the listener.
            h.etMetaValue.addTextChangedListener(h.watcher);

        }
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    /**
     * Every type except WEBSITE has its own drawable; WEBSITE goes to the default branch and gets
     * the web icon.
     */
    public static int getIconResource(LinkType type) {
        int iconRes;
        switch (type) {
            case WHATSAPP:
                iconRes = R.drawable.icon_social_whatsapp;
                break;
            case TELEGRAM:
                iconRes = R.drawable.icon_social_telegram;
                break;
            case LINE:
                iconRes = R.drawable.icon_social_line;
                break;
            case FACEBOOK:
                iconRes = R.drawable.icon_social_facebook;
                break;
            case INSTAGRAM:
                iconRes = R.drawable.icon_social_instagram;
                break;
            case GOOGLE_PLUS:
                iconRes = R.drawable.icon_social_gplus;
                break;
            case YOUTUBE:
                iconRes = R.drawable.icon_social_youtube;
                break;
            case VEVO:
                iconRes = R.drawable.icon_social_vevo;
                break;
            case TWITTER:
                iconRes = R.drawable.icon_social_twitter;
                break;
            case SOUNDCLOUD:
                iconRes = R.drawable.icon_social_soundcloud;
                break;
            case SPOTIFY:
                iconRes = R.drawable.icon_social_spotify;
                break;
            case TOKOPEDIA:
                iconRes = R.drawable.icon_social_tokopedia;
                break;
            case BUKALAPAK:
                iconRes = R.drawable.icon_social_bukalapak;
                break;
            default:
                iconRes = R.drawable.icon_social_web;
                break;
        }
        return iconRes;
    }

    /**
     * ButterKnife fills the view fields in the constructor. watcher holds the TextWatcher now
     * attached to etMetaValue, so the next bind can take it off.
     */
    class AdapterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_meta_title)
        TextView tvMetaTitle;
        @BindView(R.id.et_meta_value)
        EditText etMetaValue;
        @BindView(R.id.btn_meta_remove)
        View btnMetaRemove;
        @BindView(R.id.iv_meta_icon)
        ImageView ivMetaIcon;

        @BindView(R.id.ll_title)
        View llMetaTitle;

        TextWatcher watcher;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            btnMetaRemove.setVisibility(View.GONE);
        }
    }

    /**
     * Counts handles that contain name anywhere and appends that count. E.g. with "wa0" and "wa1"
     * present, "wa" yields "wa2"; with none it yields "wa0", so the first row of a group is
     * numbered 0.
     */
    String makeUniqueName(String name) {
        int count = 0;
        for (MetaLink metaLink: links) {
            if (metaLink.handle.contains(name)) {
                count++;
            }
        }
        return name + count;
    }

    /**
     * Works on the lowercased text and checks top to bottom, so the first hit wins. "wa" at the
     * start or "whatsapp" anywhere gives WHATSAPP; anything unmatched, the empty string included,
     * gives WEBSITE.
     */
    public static LinkType parseType(String type) {
        LinkType t = LinkType.WEBSITE;
        type = type.toLowerCase();
        if (!TextUtils.isEmpty(type)) {
            if (type.startsWith("wa") || type.contains("whatsapp")) {
                t = LinkType.WHATSAPP;
            } else if (type.contains("telegram")) {
                t = LinkType.TELEGRAM;
            } else if (type.contains("facebook")) {
                t = LinkType.FACEBOOK;
            } else if (type.contains("instagram")) {
                t = LinkType.INSTAGRAM;
            } else if (type.contains("line")) {
                t = LinkType.LINE;
            } else if (type.contains("google")) {
                t = LinkType.GOOGLE_PLUS;
            } else if (type.contains("twitter")) {
                t = LinkType.TWITTER;
            } else if (type.contains("sound")) {
                t = LinkType.SOUNDCLOUD;
            } else if (type.contains("spotify")) {
                t = LinkType.SPOTIFY;
            } else if (type.contains("youtube")) {
                t = LinkType.YOUTUBE;
            } else if (type.contains("vevo")) {
                t = LinkType.VEVO;
            } else if (type.contains("tokopedia")) {
                t = LinkType.TOKOPEDIA;
            } else if (type.contains("bukalapak")) {
                t = LinkType.BUKALAPAK;
            }
        }
        return t;
    }

    /**
     * One row: handle is its JSON key and value the edited text; the remaining fields are display
     * data that applyType derives from type. isNew marks rows added by addLink until onSaveClicked
     * finds them filled, and unique keeps the type offered by getUnusedTypeNames.
     */
    public class MetaLink {
        public String handle;
        public String value;
        public LinkType type;
        public String title;
        public String hint;
        public boolean isNew;
        public boolean unique;
        public String inputType;
        public String prefix;

        int color = 0;

        /**
         * handle is still null here, so applyType assigns this type's default handle.
         */
        public MetaLink(LinkType type) {
            this.type = type;
            this.isNew = true;
            applyType();
        }

        /**
         * Loaded rows keep their key as handle and start with isNew false.
         */
        public MetaLink(String handle, String value) {
            this.handle = handle;
            this.value = value;
            this.type = parseType(handle);
            applyType();
        }

        /**
         * Sets shared defaults first and lets each case override them; handles are filled in only
         * while still null, so loaded keys are kept.
         */
        void applyType() {
            hint = "user id";
            title = "Official " + type.toString() + " ";
            inputType = "url";
            prefix = "";
            switch (type) {
                case WHATSAPP:
                    if (handle == null) {
                        handle = makeUniqueName("wa");
                    }
                    hint = "081xxxxxx";
                    title += "Phone Number";
                    unique = true;
                    // Only handles numbered above 0 get a random color; "wa0" or a handle with no
                    // digits keeps color 0.
                    if (getNumber() != null && getNumber() > 0) {
                        color = randomColor();
                    }
                    inputType = "phone";
                    break;
                case TELEGRAM:
                    if (handle == null) {
                        handle = "telegram";
                    }
                    prefix = "https://t.me/joinchat/";
                    hint = "telegram invite link";
                    title += "Group";
                    inputType = "url";
                    break;
                case LINE:
                    if (handle == null) {
                        handle = "line";
                    }
                    prefix = "@";
                    hint = "line ID";
                    title += "Account ID";
                    inputType = "text";
                    break;
                case FACEBOOK:
                    if (handle == null) {
                        handle = "facebook";
                    }
                    prefix = "https://www.facebook.com/";
                    title += "Page";
                    break;
                case INSTAGRAM:
                    if (handle == null) {
                        handle = "instagram";
                    }
                    prefix = "https://www.instagram.com/";
                    title += "Account";
                    break;
                case GOOGLE_PLUS:
                    if (handle == null) {
                        handle = "googleplus";
                    }
                    prefix = "https://plus.google.com/";
                    title += "Page";
                    break;
                case YOUTUBE:
                    if (handle == null) {
                        handle = "youtube";
                    }
                    prefix = "https://www.youtube.com/channel/";
                    title += "Channel";
                    break;
                case VEVO:
                    if (handle == null) {
                        handle = "vevo";
                    }
                    prefix = "https://www.youtube.com/channel/";
                    title = "Official Youtube Vevo Channel";
                    break;
                case TWITTER:
                    if (handle == null) {
                        handle = "twitter";
                    }
                    prefix = "https://www.twitter.com/@";
                    title += "Account";
                    break;
                case SOUNDCLOUD:
                    if (handle == null) {
                        handle = "soundcloud";
                    }
                    prefix = "https://www.soundcloud.com/";
                    title += "Page";
                    break;
                case SPOTIFY:
                    if (handle == null) {
                        handle = "spotify";
                    }
                    prefix = "https://open.spotify.com/artist/";
                    hint = "artist id";
                    title += "Page";
                    break;
                case TOKOPEDIA:
                    if (handle == null) {
                        handle = "tokopedia";
                    }
                    prefix = "https://www.tokopedia.com/";
                    title += "Store";
                    break;
                case BUKALAPAK:
                    if (handle == null) {
                        handle = "bukalapak";
                    }
                    prefix = "https://www.bukalapak.com/";
                    title += "Store";
                    break;
                default:
                    if (handle == null) {
                        handle = makeUniqueName("website");
                    }
                    hint = "http://www.website.com";
                    if (getNumber() != null && getNumber() > 0) {
                        color = randomColor();
                    }
                    unique = true;
                    break;
            }

            // A URL value that does not start with "http" gets the type's prefix put in front,
            // e.g. a loaded FACEBOOK value "mypage" becomes the FACEBOOK prefix followed by
            // "mypage". WEBSITE's prefix is empty, so its value stays as it is; new rows have a
            // null value and are skipped.
            if (inputType .equalsIgnoreCase("url")) {
                if (value != null && !value.startsWith("http")) {
                    value = prefix + value;
                }
            }
        }

        /**
         * E.g. handle "website1" gives "Website 2", since numbering starts at 0; a handle with no
         * digits gives just the type name.
         */
        String getTitle() {
            String title = type.toString();
            if (handle.matches(".*\\d+.*")) {
                // add additional index
                title += " " + (getNumber() + 1); // handle is zero based
            }
            return title;
        }

        Integer getNumber() {
            Integer number = null;
            try {
                // Joins every digit in the handle into one number, e.g. "wa12" gives 12. With no
                // digits, the empty string fails to parse, the exception is logged and null is
                // returned.
                number = Integer.valueOf(handle.replaceAll("\\D+", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return number;
        }

        int randomColor() {
            Random rnd = new Random();
            // Each color channel falls in 100 to 200 inclusive, so the colors are mid-tones and
            // fully opaque.
            return Color.argb(255, 100 + rnd.nextInt(101), 100 + rnd.nextInt(101), 100 + rnd.nextInt(101));
        }
    }

    /**
     * Fired after each edit, with no detail about which row changed.
     */
    public interface LinkChangeListener {
        void onChanged();
    }
}
