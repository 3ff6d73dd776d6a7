/*
 * A search view whose dropdown shows suggestions fetched asynchronously as the user types. Each
 * text change stores the query and asks a SuggestionsProvider for suggestions. Its callback
 * replaces the shared suggestions list and refreshes the inner adapter, which reads that list
 * directly for count, items and rows. Suggestions may carry HTML markup: rows render it, while a
 * tapped suggestion is stripped of tags before it becomes the submitted query. setupSearchView
 * must run after construction and before the dropdown renders or a query is submitted, because it
 * supplies the inflater and the submit callback.
 */
package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelio.android.common.util.CollectionUtils;
import com.dalvelio.android.common.util.StringUtils;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.models.SuggestionsProvider;
import com.dalvelio.launcher2.tracking.Analytics;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.ReflectionUtils;

import java.util.Collections;
import java.util.List;

public class SuggestionsSearchView extends ArrayAdapterSearchView {
    public interface OnQuerySubmit {
        public void onQuerySubmit(String query);
    }

    private final Analytics analytics;

    private OnQuerySubmit onQuerySubmit;
    private SuggestionsSearchView.SuggestionsAdapter suggestionsAdapter;
    private SuggestionsProvider suggestionsProvider;
    /**
     * Latest suggestions from the provider, shared with the adapter; starts empty so the adapter
     * reports zero items before the first callback arrives.
     */
    private List<String> suggestions;
    private LayoutInflater layoutInflater;
    /**
     * Text last seen by onQueryTextChange, logged with a clicked suggestion so analytics gets both
     * what was typed and what was picked.
     */
    private String query;

    public SuggestionsSearchView(Context context) {
        super(context);

        analytics = YellApplication.getAnalytics();
        suggestions = Collections.emptyList();
        query = "";

        init();
    }

    public SuggestionsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        analytics = YellApplication.getAnalytics();
        suggestions = Collections.emptyList();
        query = "";

        init();
    }

    /**
     * Called from both constructors after the fields are set; it creates the provider for WHAT
     * requests and the adapter, which is only attached in setupSearchView.
     */
    public void init() {
        suggestionsProvider = new SuggestionsProvider(SuggestionsProvider.RequestType.WHAT);

        suggestionsAdapter = new SuggestionsAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);
    }

    public void setupSearchView(final LayoutInflater layoutInflater, final OnQuerySubmit onQuerySubmit) {
        this.layoutInflater = layoutInflater;
        this.onQuerySubmit = onQuerySubmit;

        setAdapter(suggestionsAdapter);
        setOnQueryTextListener(queryTextListener);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestions can carry HTML tags for display, so the tags are removed before the
                // text is logged and used; setQuery with true also submits it, which reaches
                // onQueryTextSubmit.
                final String s = StringUtils.removeTags(suggestionsAdapter.getSuggestion(position));

                analytics.onClickSearchSuggestion(s, position, query);
                setQuery(s, true);
            }
        });
        setOnSearchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.onClickSearchBar();
            }
        });

        // The search button is private in SearchView, so it is reached by reflection to swap its icon
        ImageView view = ReflectionUtils.getField(this, "mSearchButton", ImageView.class);
        // If the lookup yields null, the default icon stays.
        if(view != null) {
            view.setImageResource(R.drawable.ico_search_dark);
        }
    }

    private final SearchView.OnQueryTextListener queryTextListener = new OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Clearing focus first hides the keyboard before the callback runs; returning true
            // marks the submit as handled, so SearchView takes no default action.
            clearFocus();
            onQuerySubmit.onQuerySubmit(s);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            query = s;

            // Each change issues a new request and every callback overwrites suggestions, so
            // whichever callback arrives last decides what the list shows; the callback's
            // parameter shadows the typed text.
            suggestionsProvider.requestSuggestionsFor(s, new SuggestionsProvider.OnSuggestionsCallback() {
                @Override
                public void onUpdateSuggestions(List<String> s) {
                    suggestions = s;
                    suggestionsAdapter.notifyDataSetChanged();
                }
            });
            // Returning false lets SearchView carry on with its default suggestion handling.
            return false;
        }
    };

    /**
     * Ignores ArrayAdapter's own storage and serves the outer suggestions list for count, items
     * and views.
     */
    class SuggestionsAdapter extends ArrayAdapter {
        private final SuggestionFilter filter;

        private SuggestionsAdapter(Context context, int resource) {
            super(context, resource);

            filter = new SuggestionFilter();
        }

        @Override
        public int getCount() {
            return CollectionUtils.getSize(suggestions);
        }

        @Override
        public Object getItem(int position) {
            return getSuggestion(position);
        }

        public String getSuggestion(int position) {
            return suggestions.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;

            if(view == null) {
                // Only new views are inflated and styled; the font and padding (50dp left, 6dp
                // right, converted to pixels) are set once here and kept when the view is
                // recycled.
                view = (TextView) layoutInflater.inflate(R.layout.yell_list_item, null);
                YellApplication.getApplication().setFont(view);

                view.setPadding(AppUtils.dipsToPixels(50), 0, AppUtils.dipsToPixels(6), 0);
            }

            // Markup in the suggestion is rendered as styled text on every bind.
            view.setText(Html.fromHtml(getSuggestion(position)));
            return view;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Does not narrow anything: it only reports the current size of suggestions, and
         * publishing redraws the list, while the contents come from the provider callback.
         */
        class SuggestionFilter extends Filter {
            private SuggestionFilter() {}

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.count = CollectionUtils.getSize(suggestions);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        }
    }
}
