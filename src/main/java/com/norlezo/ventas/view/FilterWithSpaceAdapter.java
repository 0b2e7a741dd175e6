/*
 * Keeps a full copy of the items and a separate shown list, and serves the shown list through
 * getCount, getItem and getPosition, so the drop-down sees only what the last filter pass kept.
 * getFilter creates one SpaceFilter on first use. Its performFiltering builds a new match list
 * from the full copy, and publishResults swaps that list in and notifies the view.
 */
package com.norlezo.ventas.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion adapter whose filter splits the typed text at spaces and keeps the items that contain
 * every word, in any order and anywhere in the item, ignoring case. "lopez juan" finds
 * "JUAN LOPEZ SRL", which the stock prefix filter would not.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    /**
     * Copy taken at construction; every filter pass starts from it, so a narrow search never loses
     * items for a later, wider one.
     */
    private final List<T> mAllItems;
    private List<T> mShownItems;
    private Filter mFilter;

    public FilterWithSpaceAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.mAllItems = new ArrayList<>(objects);
        this.mShownItems = new ArrayList<>(objects);
    }

    @Override
    public int getCount() {
        // Reads the shown list, not the base adapter's storage, so the count follows the last
        // filter result.
        return mShownItems.size();
    }

    @Override
    public T getItem(int position) {
        return mShownItems.get(position);
    }

    @Override
    public int getPosition(T item) {
        return mShownItems.indexOf(item);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created once and reused, so every getFilter call returns the same filter.
        if (mFilter == null) {
            mFilter = new SpaceFilter();
        }
        return mFilter;
    }

    private class SpaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<T> matches = new ArrayList<>();

            // Null, empty or blank-only text shows every item.
            if (constraint == null || constraint.toString().trim().isEmpty()) {
                matches.addAll(mAllItems);
            } else {
                // Lowercased with the device locale, trimmed and split on runs of whitespace: "
                // Lopez   JUAN " becomes ["lopez", "juan"].
                String[] words = constraint.toString().toLowerCase(Locale.getDefault()).trim().split("\\s+");
                for (T item : mAllItems) {
                    // Null items are skipped, since calling toString on them would throw.
                    if (item != null && containsAll(item.toString().toLowerCase(Locale.getDefault()), words)) {
                        matches.add(item);
                    }
                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mShownItems = (List<T>) results.values;
            // An empty match list invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        private boolean containsAll(String text, String[] words) {
            for (String word : words) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        }
    }
}
