/*
 * Wraps one writable SQLite database, opened in the constructor and held until close(), and offers
 * table-name based insert, delete, update and query helpers. Callers pass table and column names
 * as strings, and the query methods return raw cursors. SQLiteHelper creates the schema the first
 * time the file is opened.
 */
package com.midevik.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DataHelper {

    private Context            context;
    private SQLiteDatabase     database;

    public DataHelper(Context context) {
        this.context = context;

        // The file name is the application package name, a hyphen, and the value from getDBName().
        // Schema version 1 is passed, so onCreate runs only when the file does not exist yet.
        SQLiteHelper schedulerDbHelper = new SQLiteHelper(this.context,
                context.getApplicationContext().getPackageName() + "-"
                        + getDBName(), null, 1);

        // Opening here means the constructor does disk work and can throw if the database cannot
        // be opened.
        database = schedulerDbHelper.getWritableDatabase();
    }

    /**
     * The column list and values are pasted into the statement text, so data must already be valid
     * SQL literals. For example, text values need their own quotes.
     */
    public void insert(String tabla, String colum , String data) {

        String sql = "INSERT INTO "+ tabla + "("+colum+")VALUES ("+ data + ")";
        database.execSQL(sql);
    }

    public void insert(String tabla, ContentValues values) {

        // SQLiteDatabase.insert reports failure by returning -1, and that result is not checked
        // here.
        database.insert(tabla, null, values);
    }

    public void deleteAll(String tabla) {

        // A null where clause removes every row in the table.
        database.delete(tabla, null, null);
    }

    public void deleteItem(String tabla, String columName, String value) {

        database.delete(tabla, columName + " = ?", new String[] { value });

    }

    /**
     * Builds "UPDATE t SET c1 = ?,c2 = ? WHERE key = ?". For example, colum [a,b], values [1,2]
     * and id 7 give args ["1","2","7"]. values needs at least as many entries as colum, and colum
     * must not be empty, or the statement is malformed.
     */
    public void editItem(String tabla, String columUpdateName, String id, List<String> colum, List<String> values) {
        String sql = "UPDATE "+tabla+" SET ";
        // values and id are bound as arguments instead of being quoted into the statement
        String[] args = new String[colum.size() + 1];
        int i = 0;
        while (i < colum.size()) {
            sql += colum.get(i)+" = ?,";
            args[i] = String.valueOf(values.get(i));
            i++;
        }
        // This drops the trailing comma left by the last column.
        sql = sql.substring(0, sql.length()-1);

        sql += " WHERE "+columUpdateName+" = ?";
        args[colum.size()] = String.valueOf(id);

        database.execSQL(sql, args);

    }

    /**
     * The statement is built exactly as in editItem.
     */
    public void editItemByString(String tabla, String columUpdateName, String id, List<String> colum, List<String> values) {

        String sql = "UPDATE "+tabla+" SET ";
        // values and id are bound as arguments instead of being quoted into the statement
        String[] args = new String[colum.size() + 1];
        int i = 0;
        while (i < colum.size()) {
            sql += colum.get(i)+" = ?,";
            args[i] = String.valueOf(values.get(i));
            i++;
        }
        sql = sql.substring(0, sql.length()-1);

        sql += " WHERE "+columUpdateName+" = ?";
        args[colum.size()] = String.valueOf(id);

        database.execSQL(sql, args);

    }

    public void editColumItem(String tabla, String id, String colum, String value) {

        ContentValues cv = new ContentValues();
        cv.put(colum, value);

    }

    /**
     * A null column array returns every column. Each cursor returned here must be closed by the
     * caller.
     */
    public Cursor selectAll(String tabla, String order) {
        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = order;

        Cursor cursor = database.query(tabla, columns, selection, selectionArgs, groupBy, having, orderBy);

        return cursor;
    }

    /**
     * The selection is used as written, with no bound arguments.
     */
    public Cursor selectItems(String tabla, String[] columns, String selection) {
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query(tabla, columns, selection, selectionArgs, groupBy, having, orderBy);

        return cursor;
    }

    /**
     * Any ? placeholders in selection are filled from selectionArgs, in order.
     */
    public Cursor selectItemsBy(String tabla, String selection, String[] selectionArgs) {
        String[] columns = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query(tabla, columns, selection, selectionArgs, groupBy, having, orderBy);

        return cursor;
    }

    public Cursor selectItem(String tabla,String[] columns, String order) {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = order;

        Cursor cursor = database.query(tabla, columns, selection, selectionArgs, groupBy, having, orderBy);

        return cursor;
    }

    /**
     * After this, the helper cannot be used again, because the database is only opened in the
     * constructor.
     */
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    private String getDBName() {
        return "mideVikSDK.db";
    }

}
