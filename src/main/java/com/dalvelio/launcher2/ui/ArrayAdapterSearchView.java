package com.dalvelio.launcher2.ui;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * Search view whose drop-down is fed by a plain ArrayAdapter. Adapter and item clicks are handed
 * to the inner auto-complete text view.
 */
public class ArrayAdapterSearchView extends SearchView {

    private AutoCompleteTextView searchAutoComplete;

    public ArrayAdapterSearchView(Context context) {
        super(context);
        init();
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        searchAutoComplete = (AutoCompleteTextView) findViewById(android.support.v7.appcompat.R.id.search_src_text);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        searchAutoComplete.setAdapter(adapter);
    }

    /**
     * Replaces the listener SearchView set on the text view, so suggestion clicks reach only this
     * one.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        searchAutoComplete.setOnItemClickListener(listener);
    }
}
