package com.dalvelio.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelio.launcher2.activities.BipActivity;
import com.dalvelio.ymaclient.datamodel.YMAListing;
import com.dalvelio.ymaclient.datamodel.whitepages.WPAListing;

import java.util.ArrayList;
import java.util.List;

/** Searches typed on Home, and the rows of the results list they open. */
final class Results {

    private Results() {
    }

    /** Types the what on Home, sends it as the keyboard's search key does, and starts the screen that opens. */
    static Activity search(Activity home, String what) {
        TextView field = home.findViewById(R.id.search_auto_complete);
        field.setText(what);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppRun.next(home);
    }

    /** The results list once the API's first answer is shown in it. */
    static ListView list(Activity results) {
        AppRun.waitUntil(() -> {
            ListView rows = results.findViewById(R.id.biz_list);
            return rows != null && rows.getAdapter() != null && !names(rows).isEmpty();
        });
        return results.findViewById(R.id.biz_list);
    }

    /** Names of the businesses or people listed, in order. */
    static List<String> names(ListView rows) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof YMAListing) {
                names.add(((YMAListing) adapter.getItem(i)).getCompanyName());
            } else if (adapter.getItem(i) instanceof WPAListing) {
                names.add(((WPAListing) adapter.getItem(i)).getCompanyName());
            }
        }
        return names;
    }

    /** The row drawn for the named business. */
    static View row(ListView rows, String name) {
        int position = names(rows).indexOf(name);
        return rows.getAdapter().getView(position, null, rows);
    }

    /** Searches from Home and opens the result of that name; waits for the business page to show it. */
    static BipActivity business(Activity home, String what, String name) {
        Activity results = search(home, what);
        ListView rows = list(results);
        AppRun.waitUntil(() -> names(rows).contains(name));
        shadowOf(rows).performItemClick(names(rows).indexOf(name));
        BipActivity bip = (BipActivity) AppRun.next(results);
        AppRun.waitUntil(() -> name.equals(((TextView) bip.findViewById(R.id.name)).getText().toString()));
        return bip;
    }
}
