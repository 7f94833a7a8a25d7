/*
 * Backs a spinner-style list of countries in which each row shows a localized country name and its
 * international dialing code. Callers fill the list with addCountry, which reads the dialing code
 * from the CountryCodes singleton and the name from the default locale, and can then reorder it
 * with sort. getView draws the closed row as "+code (name)". getDropDownView draws each open row
 * as "name (+code)" and checks the row whose position was last passed to setSelectedPosition.
 * indexOfCode maps a code back to a position, for example to feed that setter.
 */
package com.elveria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elveria.app.util.CountryCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Holds either the caller's list, used as is, or a fresh empty one; addCountry and sort change
     * it in place.
     */
    private final List<CountryItem> items;
    private final int itemLayoutRes;
    private final int dropDownLayoutRes;
    /**
     * Starts at 0 and is read only by getDropDownView to decide which row is checked; only
     * setSelectedPosition changes it.
     */
    private int selectedPosition;

    public CountryCodeAdapter(Context context, int itemLayoutRes, int dropDownLayoutRes) {
        this(context, new ArrayList<>(), itemLayoutRes, dropDownLayoutRes);
    }

    public CountryCodeAdapter(Context context, List<CountryItem> items, int itemLayoutRes, int dropDownLayoutRes) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.dropDownLayoutRes = dropDownLayoutRes;
    }

    /**
     * The same code string is both the key into the CountryCodes map and the region passed to
     * getCountryName. The name uses the default locale at the time of the call, so a later locale
     * change does not rename rows already added.
     */
    public void addCountry(String code) {
        CountryItem item = new CountryItem();
        item.code = code;
        item.phoneCode = CountryCodes.getInstance().getCountryCodes().get(code).dialingCode;
        item.name = getCountryName(item.code, Locale.getDefault());
        items.add(item);
    }

    /**
     * Sorts the backing list in place without notifying observers.
     */
    public void sort(Comparator<? super CountryItem> comparator) {
        Collections.sort(items, comparator);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The dialing code doubles as the row id, so countries that share a dialing code get the
        // same id; -1 is returned only for a null entry.
        CountryItem item = items.get(position);
        return (item != null) ? item.phoneCode : -1;
    }

    /**
     * Linear scan by exact code match; an unknown code falls back to 0, the first row.
     */
    public int indexOfCode(String code) {
        for (int i = 0; i < items.size(); i++) {
            if (code.equals(items.get(i).code))
                return i;
        }
        return 0;
    }

    public void setSelectedPosition(int positions) {
        this.selectedPosition = positions;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // The view's tag keeps its text view to avoid unnecessary calls
        // to findViewById() on each row.
        CheckedTextView itemView;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(dropDownLayoutRes, parent, false);

            // The drop-down layout must contain a CheckedTextView with id android.R.id.text1, or
            // this cast fails.
            itemView = (CheckedTextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(itemView);
        } else {
            itemView = (CheckedTextView) convertView.getTag();
        }

        CountryItem item = items.get(position);

        // For name "France" and dialing code 33 this builds "France (+33)"; the 5 is only the
        // builder's starting capacity.
        itemView.setText(new StringBuilder(5).append(item.name).append(" (+").append(item.phoneCode).append(')'));
        // Evaluated on every bind, so a recycled row loses a stale check mark.
        itemView.setChecked(selectedPosition == position);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view's tag keeps its text view to avoid unnecessary calls
        // to findViewById() on each row.
        TextView itemView;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, parent, false);

            // The item layout must contain a TextView with id android.R.id.text1.
            itemView = (TextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(itemView);
        } else {
            itemView = (TextView) convertView.getTag();
        }

        CountryItem item = items.get(position);

        // The closed view puts the code first: for the same country it shows "+33 (France)".
        itemView.setText(new StringBuilder(3).append('+').append(item.phoneCode).append(" (").append(item.name).append(')'));

        return convertView;
    }

    /**
     * Builds a region-only Locale so getDisplayCountry can name the region in the given language;
     * iso "FR" with an English locale gives "France". A null iso or "ZZ" gives an empty name.
     */
    public String getCountryName(String iso, Locale locale) {
        if ((iso == null) || iso.equals("ZZ")) {
            return "";
        }

        return new Locale("", iso).getDisplayCountry(locale);
    }

    /**
     * Row model. Its natural ordering compares the item's code with a plain code string, not with
     * another item.
     */
    public static final class CountryItem implements Comparable<String> {
        public String code;
        public String name;
        public int phoneCode;

        @Override
        public int compareTo(String another) {
            return compareToCode(another);
        }

        /**
         * Uses ordinary string order of codes; when either code is null the item reports itself as
         * greater (1).
         */
        public int compareToCode(String another) {
            if ((code != null) && (another != null)) {
                return code.compareTo(another);
            } else {
                return 1;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || !(o instanceof CountryItem))
                return false;
            CountryItem that = (CountryItem) o;
            // Equality depends on the code alone, so two distinct items with null codes are never
            // equal.
            return (code != null) && (code.equals(that.code));
        }

        @Override
        public String toString() {
            // Returns the code, not the display name.
            return code;
        }
    }
}
