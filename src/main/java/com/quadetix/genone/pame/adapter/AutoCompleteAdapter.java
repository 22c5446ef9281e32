package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion list for the form's AutoCompleteTextViews (company, department, province, person).
 * Unlike a plain ArrayAdapter, which only matches word prefixes, a suggestion is offered when it
 * contains the typed text anywhere, ignoring case, so Thai names match on any part.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    private final List<String> allItems;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> found = new ArrayList<>();
            String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
            for (String item : allItems) {
                if (typed.isEmpty() || item.toLowerCase(Locale.ROOT).contains(typed)) {
                    found.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            if (results.values != null) {
                addAll((List<String>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    /**
     * The items are copied, so the caller's list is left untouched while the shown list is
     * narrowed to the matches.
     */
    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, new ArrayList<String>(items));
        this.allItems = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
