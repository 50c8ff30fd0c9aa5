/*
 * Opens the app's SQLite database and keeps its schema at version 9. On a fresh install onCreate
 * builds all eight tables in their version-9 form. On an older database onUpgrade runs every step
 * above the stored version in ascending order, so a version-5 database goes through steps 6, 7, 8
 * and 9. Steps that add columns rebuild the table: rename it, create the new layout, copy the rows
 * with the new columns filled with empty strings, then drop the renamed copy. SQLiteOpenHelper
 * runs onCreate and onUpgrade inside a transaction, so a failing statement leaves the stored
 * version unchanged.
 */
package com.selnevo.app88.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {
    /**
     * File name of the database in the app's private database directory.
     */
    private static final String DATABASE_NAME = "mofang.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. Each raise needs a
     * matching oldVersion step in onUpgrade and the same final layout in onCreate, since fresh
     * installs never run onUpgrade.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * No cursor factory is given, so default cursors are used; the file is opened or created only
     * when a database is first requested.
     */
    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. Each table here must match the layout
     * the upgrade steps end with, or fresh and upgraded installs end up with different schemas.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // topic includes the link column that step 3 adds.
        db.execSQL("CREATE TABLE IF NOT EXISTS topic " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, typeid TEXT, topicid TEXT," +
                " image TEXT, title TEXT, isRSS TEXT,  link TEXT  ) ");

        // MVideoHistory includes view_count, duration and published from step 6, 18 columns in
        // all.
        db.execSQL("CREATE TABLE IF NOT EXISTS MVideoHistory " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT," +
                " p TEXT, date TEXT, ding TEXT, " +
                " startlight TEXT, " +
                " click TEXT, " +
                " actor TEXT, " +
                " area TEXT, " +
                " release TEXT, " +
                " ishot TEXT, " +
                " saveType TEXT, " +
                " TopicID TEXT, " +
                " view_count TEXT, " +
                " duration TEXT, " +
                " published TEXT " +
                ") ");

        // MNewHistory in its step-9 form, 21 columns: ding and cai from step 8, then click,
        // collect and show from step 9.
        db.execSQL("CREATE TABLE IF NOT EXISTS MNewHistory " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT," +
                " p TEXT, date TEXT, n TEXT, " +
                " categoryid TEXT, " +
                " form TEXT, " +
                " ishot TEXT, " +
                " saveType TEXT, " +
                " TopicID TEXT, " +
                " fromurl TEXT, " +
                " field1 TEXT, " +
                " field2 TEXT, " +
                " field3 TEXT, " +
                " ding TEXT, " +
                " cai TEXT, " +
                " click TEXT, " +
                " collect TEXT, " +
                " show TEXT " +
                " ) ");

        // MPartHistory in its step-9 form, 22 columns, with is_ding placed between collect and
        // show.
        db.execSQL("CREATE TABLE IF NOT EXISTS MPartHistory " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT, " +
                "p TEXT, date TEXT, n TEXT, " +
                " categoryid TEXT, " +
                " form TEXT, " +
                " ishot TEXT, " +
                " saveType TEXT, " +
                " TopicID TEXT, " +
                " fromurl TEXT, " +
                " field1 TEXT, " +
                " field2 TEXT, " +
                " field3 TEXT, " +
                " ding TEXT, " +
                " cai TEXT, " +
                " click TEXT, " +
                " collect TEXT, " +
                " is_ding TEXT, " +
                " show TEXT " +
                " ) ");

        // No upgrade step touches MPictureHistory, so its layout here must match the one existing
        // databases already have.
        db.execSQL("CREATE TABLE IF NOT EXISTS MPictureHistory " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT," +
                " n TEXT, date TEXT, url TEXT, " +
                " saveType TEXT, " +
                " TopicID TEXT " +
                " ) ");

        // MNewsPicture includes desc from step 5.
        db.execSQL("CREATE TABLE IF NOT EXISTS MNewsPicture " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, url TEXT,  " +
                " desc TEXT " +
                " ) ");

        // MDownload and MLocalVideo match the tables created by step 2.
        db.execSQL("CREATE TABLE IF NOT EXISTS MDownload " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, download_id TEXT, video_name TEXT, count INTEGER, down_url TEXT, video_parent TEXT, video_pic TEXT, down_now INTEGER, down_now_count INTEGER, down_count INTEGER " +
                " ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS MLocalVideo " +
                " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, download_id TEXT, video_name TEXT, video_parent TEXT, video_image TEXT" +
                " ) ");

    }

    /**
     * The steps are separate if blocks, not else-ifs, so they run one after another: oldVersion 1
     * runs all eight. newVersion is not read, so the highest step must match DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            // IF NOT EXISTS leaves existing tables alone if they are already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS MDownload " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, download_id TEXT, video_name TEXT, count INTEGER, down_url TEXT, video_parent TEXT, video_pic TEXT, down_now INTEGER, down_now_count INTEGER, down_count INTEGER " +
                    " ) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS MLocalVideo " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, download_id TEXT, video_name TEXT, video_parent TEXT, video_image TEXT" +
                    " ) ");
        }

        if (oldVersion < 3) {

            // INSERT ... SELECT *, '' matches columns by position, so it only works because the
            // old table has the same columns in the same order as the first seven of the new one,
            // and the single '' fills link.
            db.execSQL("ALTER TABLE topic RENAME TO temp_topic");
            db.execSQL("CREATE TABLE IF NOT EXISTS topic " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, typeid TEXT, topicid TEXT," +
                    " image TEXT, title TEXT, isRSS TEXT,  link TEXT  ) ");
            db.execSQL("INSERT INTO topic SELECT *,'' FROM temp_topic");
            // The renamed copy is dropped only after its rows are in the new table.
            db.execSQL("DROP TABLE temp_topic");

        }

        if (oldVersion < 4) {
            // Created with two data columns; step 5 right after rebuilds it with desc, so an
            // upgrade from before version 4 ends with the same layout as onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS MNewsPicture " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, url TEXT  " +
                    " ) ");
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE MNewsPicture RENAME TO temp_MNewsPicture");

            db.execSQL("CREATE TABLE IF NOT EXISTS MNewsPicture " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, url TEXT,  " +
                    " desc TEXT " +
                    " ) ");

            // One '' fills desc in each copied row.
            db.execSQL("INSERT INTO MNewsPicture SELECT *,'' FROM temp_MNewsPicture");
            db.execSQL("DROP TABLE temp_MNewsPicture");
        }

        if (oldVersion < 6) {
            // Adds view_count, duration and published; the three '' literals below fill them.
            db.execSQL("ALTER TABLE MVideoHistory RENAME TO temp_MVideoHistory");

            db.execSQL("CREATE TABLE IF NOT EXISTS MVideoHistory " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT," +
                    " p TEXT, date TEXT, ding TEXT, " +
                    " startlight TEXT, " +
                    " click TEXT, " +
                    " actor TEXT, " +
                    " area TEXT, " +
                    " release TEXT, " +
                    " ishot TEXT, " +
                    " saveType TEXT, " +
                    " TopicID TEXT, " +
                    " view_count TEXT, " +
                    " duration TEXT, " +
                    " published TEXT " +
                    ") ");

            db.execSQL("INSERT INTO MVideoHistory SELECT *,'','','' FROM temp_MVideoHistory");
            db.execSQL("DROP TABLE temp_MVideoHistory");
        }

        if (oldVersion < 7) {
            // MNewHistory is rebuilt by steps 7, 8 and 9, and each copy's count of '' must equal
            // the columns that step adds: four here, for fromurl and field1 to field3.
            db.execSQL("ALTER TABLE MNewHistory RENAME TO temp_MNewHistory");

            db.execSQL("CREATE TABLE IF NOT EXISTS MNewHistory " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT," +
                    " p TEXT, date TEXT, n TEXT, " +
                    " categoryid TEXT, " +
                    " form TEXT, " +
                    " ishot TEXT, " +
                    " saveType TEXT, " +
                    " TopicID TEXT, " +
                    " fromurl TEXT, " +
                    " field1 TEXT, " +
                    " field2 TEXT, " +
                    " field3 TEXT " +
                    " ) ");

            db.execSQL("INSERT INTO MNewHistory SELECT *,'','','','' FROM temp_MNewHistory");
            db.execSQL("DROP TABLE temp_MNewHistory");
        }

        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE MNewHistory RENAME TO temp_MNewHistory");

            db.execSQL("CREATE TABLE IF NOT EXISTS MNewHistory " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT, " +
                    "p TEXT, date TEXT, n TEXT, " +
                    " categoryid TEXT, " +
                    " form TEXT, " +
                    " ishot TEXT, " +
                    " saveType TEXT, " +
                    " TopicID TEXT, " +
                    " fromurl TEXT, " +
                    " field1 TEXT, " +
                    " field2 TEXT, " +
                    " field3 TEXT, " +
                    " ding TEXT, " +
                    " cai TEXT " +
                    " ) ");

            // Two '' fill ding and cai.
            db.execSQL("INSERT INTO MNewHistory SELECT *,'','' FROM temp_MNewHistory");
            db.execSQL("DROP TABLE temp_MNewHistory");

            // MPartHistory first appears here with the same 18 columns MNewHistory has at this
            // step.
            db.execSQL("CREATE TABLE IF NOT EXISTS MPartHistory " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT, " +
                    "p TEXT, date TEXT, n TEXT, " +
                    " categoryid TEXT, " +
                    " form TEXT, " +
                    " ishot TEXT, " +
                    " saveType TEXT, " +
                    " TopicID TEXT, " +
                    " fromurl TEXT, " +
                    " field1 TEXT, " +
                    " field2 TEXT, " +
                    " field3 TEXT, " +
                    " ding TEXT, " +
                    " cai TEXT " +
                    " ) ");
        }

        // Step 9 rebuilds both history tables; a version-8 database runs only this block.
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE MNewHistory RENAME TO temp_MNewHistory");

            db.execSQL("CREATE TABLE IF NOT EXISTS MNewHistory " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT, " +
                    "p TEXT, date TEXT, n TEXT, " +
                    " categoryid TEXT, " +
                    " form TEXT, " +
                    " ishot TEXT, " +
                    " saveType TEXT, " +
                    " TopicID TEXT, " +
                    " fromurl TEXT, " +
                    " field1 TEXT, " +
                    " field2 TEXT, " +
                    " field3 TEXT, " +
                    " ding TEXT, " +
                    " cai TEXT, " +
                    " click TEXT, " +
                    " collect TEXT, " +
                    " show TEXT " +
                    " ) ");
            // Three '' fill click, collect and show.
            db.execSQL("INSERT INTO MNewHistory SELECT *,'','','' FROM temp_MNewHistory");
            db.execSQL("DROP TABLE temp_MNewHistory");

            // MPartHistory exists by now for any older database, because step 8 creates it.
            db.execSQL("ALTER TABLE MPartHistory RENAME TO temp_MPartHistory");

            db.execSQL("CREATE TABLE IF NOT EXISTS MPartHistory " +
                    " (  _id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, t TEXT, classes TEXT, " +
                    "p TEXT, date TEXT, n TEXT, " +
                    " categoryid TEXT, " +
                    " form TEXT, " +
                    " ishot TEXT, " +
                    " saveType TEXT, " +
                    " TopicID TEXT, " +
                    " fromurl TEXT, " +
                    " field1 TEXT, " +
                    " field2 TEXT, " +
                    " field3 TEXT, " +
                    " ding TEXT, " +
                    " cai TEXT, " +
                    " click TEXT, " +
                    " collect TEXT, " +
                    " is_ding TEXT, " +
                    " show TEXT " +
                    " ) ");

            // Four '' fill click, collect, is_ding and show, in the column order of the new table.
            db.execSQL("INSERT INTO MPartHistory SELECT *,'','','','' FROM temp_MPartHistory");
            // With both copies dropped, the schema matches the one onCreate builds.
            db.execSQL("DROP TABLE temp_MPartHistory");

        }

    }

}
