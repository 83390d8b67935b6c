/*
 * Keeps one static SQLite helper that all of the static methods use, so createTables must run
 * before loadTable, insert or delete. createTables closes any earlier helper, builds a new one on
 * the application context and creates every table at once, with each column typed TEXT. loadTable
 * turns each row into a ContentRecord keyed by column name, insert writes records back, and delete
 * removes rows by one column's value. The static methods are synchronized on the class, so calls
 * from different threads run one at a time.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.ContentRecord;

import java.util.ArrayList;

/**
 * The favourites store: SQLite tables of text columns, made by createTables and read and written
 * as ContentRecords.
 */
public class DataParser extends SQLiteOpenHelper {
    /**
     * Null until the first createTables call; each later call replaces it.
     */
    private static DataParser helper;
    /**
     * Entry i names the table whose column names are tableData[i], so tableData needs at least as
     * many rows as tableNames has entries.
     */
    private final String[] tableNames;
    private final String[][] tableData;

    /**
     * Private, so createTables is the only way to build a helper.
     */
    private DataParser(Context context, String dbName, int version, String[] tableNames, String[][] tableData) {
        super(context, dbName, null, version);
        this.tableNames = tableNames;
        this.tableData = tableData;
    }

    public static synchronized void createTables(String[] tableNames, String[][] tableData, Context context, String dbName, int version) {
        if (helper != null) {
            // The old helper is closed before it is dropped, which releases the database it had
            // open.
            helper.close();
        }
        // The application context keeps the long-lived static helper from holding on to an
        // activity.
        helper = new DataParser(context.getApplicationContext(), dbName, version, tableNames, tableData);
        // getWritableDatabase may already run onCreate on first open; the explicit call also
        // covers an existing file, and IF NOT EXISTS makes the repeat harmless.
        helper.onCreate(helper.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < tableNames.length; i++) {
            // For example, table "fav" with columns {"id","name"} gives "CREATE TABLE IF NOT
            // EXISTS fav (id TEXT, name TEXT)".
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableNames[i] + " (");
            for (int j = 0; j < tableData[i].length; j++) {
                sql.append(j == 0 ? "" : ", ").append(tableData[i][j]).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only adds missing tables; existing tables keep their columns and rows.
        onCreate(db);
    }

    public static synchronized ArrayList<ContentRecord> loadTable(String table) {
        ArrayList<ContentRecord> records = new ArrayList<>();
        // Null arguments select every column and row; try-with-resources closes the cursor even
        // when reading fails.
        try (Cursor cursor = helper.getReadableDatabase().query(table, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentRecord record = new ContentRecord();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // SQL NULL comes back from getString as null and is stored as null.
                    record.putString(cursor.getColumnName(i), cursor.getString(i));
                }
                records.add(record);
            }
        }
        return records;
    }

    public static synchronized void insert(ArrayList<ContentRecord> records, String table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ContentRecord record : records) {
            // Each record is a separate insert with no surrounding transaction;
            // SQLiteDatabase.insert reports a failed row as -1 instead of throwing, so the loop
            // goes on.
            db.insert(table, null, new ContentValues(record.getValues()));
        }
    }

    public static synchronized void delete(String table, String key, String value) {
        // The column name is joined into the clause while the value is bound as an argument; every
        // row that matches is deleted.
        helper.getWritableDatabase().delete(table, key + " = ?", new String[]{value});
    }
}
