/*
 * Creates and migrates the SQLite schema for recorded sleep sessions and offers a way to share a
 * copy of the database file. Everything hangs off the statistics table: records, diagrams, events
 * and tagsrelation each point to a statistics row through _id_statistics, and tagsrelation also
 * links to tags to form a many-to-many tagging. SQLiteOpenHelper runs onCreate for a fresh
 * database and onUpgrade when the stored version is lower than the one passed to the constructor.
 * The static backup method works separately, copying the database file into the cache directory
 * and handing the copy to a send intent.
 */
package app.sleep.xml;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.pelnevan.snorecontrol.R;

import java.io.File;
import java.io.IOException;

import app.billing2.BrowserUtils;
import app.billing2.FileUtils;

public class DatabaseHelper extends SQLiteOpenHelper
    {
    Context context;

    public DatabaseHelper(Context context, String name, int version)
        {
        // Passing null as the cursor factory gives the default cursors. The helper opens nothing
        // here: onCreate or onUpgrade runs only when a database is first requested.
        super(context, name, null, version);
        this.context = context;
        }

    @Override
    public void onCreate(SQLiteDatabase db)
        {
        // Parent table for a whole sleep session. The last three columns (usercomment, format,
        // rating) are the same ones the upgrade branches add to version-12 databases, so created
        // and upgraded tables end up with the same columns.
        db.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT, start INTEGER, stop INTEGER, recordCount INTEGER, snoreDuration INTEGER, batteryStart INTEGER, batteryStop INTEGER, maxDb DOUBLE, minDb DOUBLE, averageDb DOUBLE, comment VARCHAR, filename VARCHAR, usercomment VARCHAR, format INTEGER, rating INTEGER)");
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, filename VARCHAR(255), start INTEGER, stop INTEGER, maxDb DOUBLE, minDb DOUBLE, averageDb DOUBLE, comment VARCHAR,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
        // Only the statistics key ties a diagram to its session. Its data is kept as text, so
        // callers must encode and decode it themselves.
        db.execSQL("CREATE TABLE diagrams (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, typ INTEGER, name VARCHAR, data VARCHAR, comment VARCHAR,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
        // Tag names used by the relation table below. readOnly is an INTEGER because SQLite has no
        // boolean type.
        db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagName VARCHAR, resourceId INTEGER,readOnly INTEGER )");
        // Join table, one row per session/tag pair. Nothing here stops the same pair from being
        // inserted twice.
        db.execSQL("CREATE TABLE tagsrelation (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, _id_tags INTEGER, FOREIGN KEY (_id_statistics) REFERENCES statistics(_id), FOREIGN KEY (_id_tags) REFERENCES tags(_id))");
        }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        // Each branch matches one exact (oldVersion, newVersion) pair, and any pair not listed
        // runs no statements. Example: going from 12 to 37 takes the third branch, which adds the
        // three statistics columns and creates events, tags and tagsrelation, so the schema
        // reaches what onCreate builds.
        if( oldVersion == 12 && newVersion == 14 )
            {
            db.execSQL("ALTER TABLE statistics ADD COLUMN usercomment VARCHAR");
            db.execSQL("ALTER TABLE statistics ADD COLUMN format INTEGER");
            db.execSQL("ALTER TABLE statistics ADD COLUMN rating INTEGER");
            }
        else if( oldVersion == 12 && newVersion == 16 )
            {
            db.execSQL("ALTER TABLE statistics ADD COLUMN usercomment VARCHAR");
            db.execSQL("ALTER TABLE statistics ADD COLUMN format INTEGER");
            db.execSQL("ALTER TABLE statistics ADD COLUMN rating INTEGER");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
            }
        else if( oldVersion == 12 && newVersion == 37 )
            {
            db.execSQL("ALTER TABLE statistics ADD COLUMN usercomment VARCHAR");
            db.execSQL("ALTER TABLE statistics ADD COLUMN format INTEGER");
            db.execSQL("ALTER TABLE statistics ADD COLUMN rating INTEGER");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
            db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagName VARCHAR, resourceId INTEGER,readOnly INTEGER )");
            db.execSQL("CREATE TABLE tagsrelation (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, _id_tags INTEGER, FOREIGN KEY (_id_statistics) REFERENCES statistics(_id), FOREIGN KEY (_id_tags) REFERENCES tags(_id))");
            }
        else if( oldVersion == 12 && newVersion == 17 )
            {
            db.execSQL("ALTER TABLE statistics ADD COLUMN usercomment VARCHAR");
            db.execSQL("ALTER TABLE statistics ADD COLUMN format INTEGER");
            db.execSQL("ALTER TABLE statistics ADD COLUMN rating INTEGER");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
            }
        else if( oldVersion == 14 && newVersion == 16 )
            {
            // A version-14 database already has the three statistics columns, so only the events
            // table is missing.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
            }
        else if( oldVersion == 14 && newVersion == 17 )
            {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
            }
        else if( oldVersion == 16 && newVersion == 17 )
            {
            // This branch expects a version-16 events table without the three value columns and
            // adds them. SQLite adds them as nullable, so existing event rows read them as NULL.
            db.execSQL("ALTER TABLE events ADD COLUMN doubleValue DOUBLE");
            db.execSQL("ALTER TABLE events ADD COLUMN longValue INTEGER");
            db.execSQL("ALTER TABLE events ADD COLUMN booleanValue INTEGER");
            }
        else if( oldVersion == 14 && newVersion == 37 )
            {
            // the events table is created with all value columns already
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER,FOREIGN KEY (_id_statistics) REFERENCES statistics(_id))");
            // Tags must exist before tagsrelation so that its foreign key names an existing table.
            db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagName VARCHAR, resourceId INTEGER,readOnly INTEGER )");
            db.execSQL("CREATE TABLE tagsrelation (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, _id_tags INTEGER, FOREIGN KEY (_id_statistics) REFERENCES statistics(_id), FOREIGN KEY (_id_tags) REFERENCES tags(_id))");
            }
        else if( oldVersion == 16 && newVersion == 37 )
            {
            // Same steps as 16→17, then the two tag tables, which together bring a version-16
            // database up to 37.
            db.execSQL("ALTER TABLE events ADD COLUMN doubleValue DOUBLE");
            db.execSQL("ALTER TABLE events ADD COLUMN longValue INTEGER");
            db.execSQL("ALTER TABLE events ADD COLUMN booleanValue INTEGER");
            db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagName VARCHAR, resourceId INTEGER,readOnly INTEGER )");
            db.execSQL("CREATE TABLE tagsrelation (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, _id_tags INTEGER, FOREIGN KEY (_id_statistics) REFERENCES statistics(_id), FOREIGN KEY (_id_tags) REFERENCES tags(_id))");
            }
        else if( oldVersion == 17 && newVersion == 37 )
            {
            // At version 17 the events table is complete, so only the tagging tables are created.
            db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagName VARCHAR, resourceId INTEGER,readOnly INTEGER )");
            db.execSQL("CREATE TABLE tagsrelation (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, _id_tags INTEGER, FOREIGN KEY (_id_statistics) REFERENCES statistics(_id), FOREIGN KEY (_id_tags) REFERENCES tags(_id))");
            }
        }

    /**
     * Copies the database file to the cache dir and sends the copy
     */
    public static void backupDatabase(Context context, String name, int version)
        {
        try
            {
            // The path comes from the fixed file name, not from the name parameter, and version is
            // not read at all.
            File database = context.getDatabasePath("snorecontrol.db");
            File cacheDir = context.getCacheDir();
            // The copy is named by appending FileUtils.buildCurrentTimestampName("db") to the
            // database file name, placed in the cache directory.
            File backup = new File(cacheDir, "snorecontrol.db_" + FileUtils.buildCurrentTimestampName("db"));
            // The copy is made before sending, so the shared attachment is a separate file rather
            // than the live database.
            FileUtils.copyFileChannel(database, backup);
            // The single copy is passed to BrowserUtils.sendFiles, with the menu_backup string
            // used for both text arguments.
            BrowserUtils.sendFiles(context, "", context.getString(R.string.menu_backup), "", new File[]{backup}, context.getString(R.string.menu_backup));
            }
        catch (IOException e)
            {
            // Turns the checked copy failure into an unchecked exception, so the caller gets a
            // crash rather than a silent failure.
            throw new RuntimeException(e);
            }
        }
    }
