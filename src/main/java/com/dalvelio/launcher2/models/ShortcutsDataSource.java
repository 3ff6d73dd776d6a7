/*
 * Stores the launcher's shortcut list in a SQLite table named shortcuts and seeds it from an XML
 * raw resource. Reads go through readShortcuts, which returns rows sorted by their stored
 * position. Every write goes through writeShortcuts, which empties the table and reinserts the
 * list with each item's list index as its position. The nested DatabaseHelper creates the table
 * from the Column enum and fills it with the resource defaults. On an upgrade it merges the user's
 * custom shortcuts into a freshly loaded default list. Column ties each field's cursor index,
 * column name and SQL type together.
 */
package com.dalvelio.launcher2.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalvelio.android.common.util.FileUtils;
import com.dalvelio.android.common.util.Logger;
import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.data.Shortcut;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ShortcutsDataSource {

    private static final String TAG = ShortcutsDataSource.class.getName();

    /**
     * Every public method opens the database through this helper, readable for loads and writable
     * for replacements and restores.
     */
    DatabaseHelper dbHelper;

    public ShortcutsDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public List<Shortcut> getShortcuts() {
        return readShortcuts(dbHelper.getReadableDatabase());
    }

    /**
     * Queries with "*", so each Column index must match the column order written by
     * DatabaseHelper.onCreate. Sorting by Position ASC returns the list in the order
     * writeShortcuts stored it, and an empty table gives an empty list.
     */
    private List<Shortcut> readShortcuts(SQLiteDatabase db) {
        Logger.debug(TAG, "getShortcuts()");

        final List<Shortcut> shortcuts = new ArrayList<Shortcut>();
        final String[] columns = new String[] {
            "*"
        };
        final String orderBy = Column.POSITION.columnName + " ASC";

        final Cursor cursor = db.query("shortcuts", columns, null, null, null, null, orderBy);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // IsCustom is stored as 1 or 0, so only the value 1 is read back as custom.
                    shortcuts.add(new Shortcut(
                            cursor.getString(Column.LABEL.index),
                            cursor.getString(Column.IMAGE.index),
                            cursor.getString(Column.SEARCH_TERM.index),
                            cursor.getInt(Column.IS_CUSTOM.index) == 1));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even if building a Shortcut throws.
            cursor.close();
        }
        return shortcuts;
    }

    public boolean replaceShortcuts(List<Shortcut> shortcuts) {
        return writeShortcuts(dbHelper.getWritableDatabase(), shortcuts);
    }

    /**
     * Replaces the whole table: the delete runs first, then each item is inserted with its list
     * index as Position. A list [A, B, C] is stored as positions 0, 1, 2 and read back in that
     * order. It returns true whatever the inserts do.
     */
    private boolean writeShortcuts(SQLiteDatabase db, List<Shortcut> shortcuts) {
        db.execSQL("DELETE FROM shortcuts");
        for (int i = 0; i < shortcuts.size(); i++) {
            insertShortcut(db, i, shortcuts.get(i));
        }
        return true;
    }

    private void insertShortcut(SQLiteDatabase db, int position, Shortcut shortcut) {
        final ContentValues values = new ContentValues();
        values.put(Column.LABEL.columnName, shortcut.getLabel());
        values.put(Column.IMAGE.columnName, shortcut.getImageId());
        values.put(Column.SEARCH_TERM.columnName, shortcut.getSearchTerm());
        values.put(Column.POSITION.columnName, position);
        values.put(Column.IS_CUSTOM.columnName, shortcut.isCustom() ? 1 : 0);
        db.insert("shortcuts", null, values);
    }

    public void restoreDefaultShortcuts(Context context) {
        restoreDefaults(dbHelper.getWritableDatabase(), context);
    }

    /**
     * Overwrites the table with the XML defaults, so any custom shortcuts are discarded.
     */
    private boolean restoreDefaults(SQLiteDatabase db, Context context) {
        return writeShortcuts(db, loadDefaultShortcuts(context));
    }

    /**
     * Parses the raw resource and turns each c element into a non-custom Shortcut from attributes
     * n, img and s. A missing label or image becomes an empty string, and a missing s falls back
     * to the label. A parse or read error is only logged, so the caller gets whatever was
     * collected before it, possibly an empty list.
     */
    private List<Shortcut> loadDefaultShortcuts(Context context) {
        final List<Shortcut> shortcuts = new ArrayList<Shortcut>();

        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.shortcuts);
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(in);

            final NodeList nodes = doc.getElementsByTagName("c");
            for (int i = 0; i < nodes.getLength(); i++) {
                final Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    final NamedNodeMap map = node.getAttributes();
                    final String label = getAttributeOrDefault(map, "n", "");
                    final String image = getAttributeOrDefault(map, "img", "");
                    final String searchTerm = getAttributeOrDefault(map, "s", label);

                    shortcuts.add(new Shortcut(label, image, searchTerm, false));
                }
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Error while loading category shortcuts", e);
        } catch (SAXException e) {
            Log.e(TAG, "Error while loading category shortcuts", e);
        } catch (IOException e) {
            Log.e(TAG, "Error while loading category shortcuts", e);
        } finally {
            // Closes the stream on success and on each error path.
            FileUtils.close(in);
        }

        return shortcuts;
    }

    /**
     * Returns the attribute's text, or defaultValue when the element has no such attribute.
     */
    private String getAttributeOrDefault(NamedNodeMap nodeMap, String attribute, String defaultValue) {
        final Node item = nodeMap.getNamedItem(attribute);
        return item != null ? item.getNodeValue() : defaultValue;
    }

    /**
     * Keeps the context because both creating and upgrading need it to load the XML defaults.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        private final Context context;

        public DatabaseHelper(Context context) {
            // When an existing database file has an older version than 5, SQLiteOpenHelper calls
            // onUpgrade on first open.
            super(context, "shortcuts.db", null, 5);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the column list in LABEL to IS_CUSTOM order, which is the order readShortcuts
            // relies on when it reads by index.
            StringBuilder columnsDef = new StringBuilder();
            columnsDef
                .append(Column.LABEL.columnName).append(" ").append(Column.LABEL.sqlType)
                .append(", ").append(Column.IMAGE.columnName).append(" ").append(Column.IMAGE.sqlType)
                .append(", ").append(Column.SEARCH_TERM.columnName).append(" ").append(Column.SEARCH_TERM.sqlType)
                .append(", ").append(Column.POSITION.columnName).append(" ").append(Column.POSITION.sqlType)
                .append(", ").append(Column.IS_CUSTOM.columnName).append(" ").append(Column.IS_CUSTOM.sqlType);
            db.execSQL("CREATE TABLE shortcuts (" + columnsDef.toString() + ")");
            // Seeds the new table through the handle passed in, because the helper is still in the
            // middle of opening this database.
            restoreDefaults(db, context);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.info(TAG, "Upgrading Shortcuts");
            // Reads the existing rows before anything is rewritten, so custom entries can be
            // carried over.
            List<Shortcut> userShortcuts = readShortcuts(db);
            List<Shortcut> defaultShortcuts = loadDefaultShortcuts(context);

            // Insert user shortcuts back on top of new list in their order/position
            for (int i = 0; i < userShortcuts.size(); i++) {
                Shortcut shortcut = userShortcuts.get(i);
                // Each custom shortcut goes back at its old index, capped at the current list
                // length, and non-custom rows are dropped in favour of the fresh defaults. With
                // old rows [A custom, B, C custom] and defaults [X, Y], A goes in at 0, giving [A,
                // X, Y]. B is skipped, and C goes in at min(2, 3) = 2, giving [A, X, C, Y].
                if (shortcut.isCustom()) {
                    defaultShortcuts.add(Math.min(i, defaultShortcuts.size()), shortcut);
                }
            }
            writeShortcuts(db, defaultShortcuts);
        }
    }

    /**
     * Each index must equal the column's position in the CREATE TABLE statement, because
     * readShortcuts reads a "*" query by index.
     */
    enum Column {
        LABEL(0, "Label", "TEXT"),
        IMAGE(1, "Image", "TEXT"),
        SEARCH_TERM(2, "SearchTerm", "TEXT"),
        POSITION(3, "Position", "INTEGER"),
        IS_CUSTOM(4, "IsCustom", "INTEGER");

        private final int index;
        private final String columnName;
        private final String sqlType;

        Column(int index, String columnName, String sqlType) {
            this.index = index;
            this.columnName = columnName;
            this.sqlType = sqlType;
        }
    }
}
