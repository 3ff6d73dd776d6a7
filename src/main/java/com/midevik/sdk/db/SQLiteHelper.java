/*
 * Creates the SDK's database schema the first time the file is opened. It runs each SQL statement
 * that Tables supplies, in list order, and keeps the context so it can build Tables at that point.
 */
package com.midevik.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midevik.sdk.db.sql.Tables;

public class SQLiteHelper extends SQLiteOpenHelper {

    private Context context;

    public SQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
        this.context = contexto;
    }

    /**
     * SQLiteOpenHelper calls this only when the database is first created. Each list element must
     * be a complete SQL statement string, because it is cast to String.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Tables tabla = new Tables(context);
        for (int i = 0; i < tabla.getTables().size(); i++) {

            db.execSQL((String) tabla.getTables().get(i));

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {

    }

}
