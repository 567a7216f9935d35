/*
 * Opens a prebuilt SQLite file shipped in the app's assets and reads its Areas and Blocks tables
 * into plain arrays. onCreate and onUpgrade do nothing, so the schema and data come only from that
 * file. copyDataBase must write the file before openDataBase runs. openDataBase must run before
 * the array queries, because they all read the static mSQLiteDatabase. getAreaName calls
 * openDataBase itself. When no rows match, the array-returning methods return null rather than an
 * empty array.
 */
package utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorrolia.footballization.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final int DB_Version = 1;
    /**
     * Set from the context in the constructor: the app's own databases directory, where
     * SQLiteOpenHelper keeps DB_NAME.
     */
    private static String DB_PATH = "/data/data/com.lorrolia.footballization/databases/";
    private static String DB_NAME = "Footballization.sqlite";
    /**
     * This field is static, so one open connection is shared by every instance, and close() on any
     * instance closes it for all of them.
     */
    private static SQLiteDatabase mSQLiteDatabase;
    private Context mContext;
    public static final String TABLE_AREAS = "Areas";
    public static final String TABLE_BLOCKS = "Blocks";
    public static final String ROW_NUMBER = "Number";
    public static final String ROW_AREA_ID = "AreaId";


    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_Version);
        this.mContext = context;
        // This replaces the fixed default with the real directory for this install. The trailing
        // slash matters because copyDataBase and openDataBase append DB_NAME directly.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public int getDbVersion() {
        return DB_Version;
    }

    // Copies the bundled database from assets over the app's database file
    public void copyDataBase() {
        // Opening through the helper first makes SQLiteOpenHelper create the databases directory
        // and file, so the FileOutputStream below has a directory to write into.
        this.getReadableDatabase();
        try {
            InputStream mInput = mContext.getAssets().open(DB_NAME);
            String outFileName = DB_PATH + DB_NAME;
            OutputStream mOutput = new FileOutputStream(outFileName);
            byte[] mBuffer = new byte[1024];
            int mLength;
            // The copy runs in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((mLength = mInput.read(mBuffer)) > 0)
                mOutput.write(mBuffer, 0, mLength);
            mOutput.flush();
            mOutput.close();
            mInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openDataBase() {
        // Opening the copied file read-write by path makes openDatabase throw here if the file is
        // not a usable database. The helper's own readable handle then replaces it as
        // mSQLiteDatabase.
        mSQLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        mSQLiteDatabase.close();
        mSQLiteDatabase = this.getReadableDatabase();
    }

    public synchronized void close() {
        // mSQLiteDatabase stays null until openDataBase has run, so it is checked before closing.
        if (mSQLiteDatabase != null)
            mSQLiteDatabase.close();
        super.close();
    }
    public String [] getAreas() {
        String [] areas = null;
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_AREAS, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            areas = new String [cursor.getCount()];
            // The area-name column is found through the db_area string resource, so that text must
            // match a column name. If it doesn't, getColumnIndex returns -1 and getString throws.
            int rowArea = cursor.getColumnIndex(mContext.getString(R.string.db_area));
            try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    Log.i("area", cursor.getString(rowArea));
                    areas[i] = cursor.getString(rowArea);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return areas;
    }
    public int [] getAreaIds() {
        int [] areasId = null;
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_AREAS, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            areasId = new int [cursor.getCount()];
            int rowArea = cursor.getColumnIndex(ROW_AREA_ID);
            try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    Log.i("area", cursor.getString(rowArea));
                    areasId[i] = cursor.getInt(rowArea);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return areasId;
    }
    public String [] getBlocksByAreaId(int areaId) {
        String [] blocks = null;
        // The int areaId is concatenated into the query. ORDER BY Number returns the blocks sorted
        // by that column.
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_BLOCKS + " WHERE " + ROW_AREA_ID + " = " + areaId + " ORDER BY " + ROW_NUMBER, null);
       if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int rowBlock = cursor.getColumnIndex(ROW_NUMBER);
            try {
                blocks = new String [cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    Log.i("block", cursor.getString(rowBlock));
                    blocks[i] = cursor.getString(rowBlock);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return blocks;
    }

    public String [] getDropDownText() {
        String [] blocks = null;
        // This inner join of Blocks with Areas on AreaId leaves out any block whose AreaId has no
        // matching area row.
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_BLOCKS + " , " + TABLE_AREAS + " WHERE " + TABLE_BLOCKS + ".AreaId = " + TABLE_AREAS + ".AreaId", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            blocks = new String [cursor.getCount()];
            int rowBlock = cursor.getColumnIndex(ROW_NUMBER);
            int rowArea = cursor.getColumnIndex(mContext.getString(R.string.db_area));
            try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    Log.i("block", cursor.getString(rowBlock)+"/"+cursor.getString(rowArea));
                    // Each entry is the block number, a slash and the area name, so block 12 in an
                    // area named North gives "12/North".
                    blocks[i] = cursor.getString(rowBlock)+"/"+cursor.getString(rowArea);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return blocks;
    }
    public String getAreaName(String blockNumber) {
        String area =mContext.getString(R.string.unknownArea);
        openDataBase();
        // The block number is bound as a query argument. Only the first matching row is read, and
        // if nothing matches the result stays the unknownArea resource text.
        Cursor cursor = mSQLiteDatabase.rawQuery("SELECT * FROM " + TABLE_BLOCKS + "," + TABLE_AREAS + " WHERE " + TABLE_BLOCKS + ".AreaId = " + TABLE_AREAS + ".AreaId AND " + ROW_NUMBER + " = ?", new String[] { String.valueOf(blockNumber) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                area = cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.db_area)));
            } finally {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return area;
    }
    private double roundTwoDecimals(double d) {
        // The value is formatted to at most two decimals and parsed back. For example, 3.14159
        // becomes "3.14" and then 3.14, while 2.5 stays 2.5.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d));
    }
}
