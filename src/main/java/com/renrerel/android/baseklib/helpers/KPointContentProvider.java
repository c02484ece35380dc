/*
 * Exposes a local SQLite database through a content provider with four tables: saved kapsule
 * records, a download queue, an upload queue and notifications. A static UriMatcher maps each
 * table address and each single-row address (table plus one path segment) to a numeric code. Every
 * CRUD method switches on that code to pick the table and, for single rows, builds a WHERE clause
 * from the escaped segment. The nested helper owns the schema: it creates all tables on first open
 * and migrates older on-disk versions in onUpgrade. onCreate opens one writable database that
 * insert, query, update and delete all share, and the write methods send change notifications that
 * cursors returned by query are registered to receive.
 */
package com.renrerel.android.baseklib.helpers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

public class KPointContentProvider extends ContentProvider {

    private static final String TAG = KPointContentProvider.class.getName();

    /**
     * Same six names as the downloads table created by the helper, with _id as the row key, though
     * not in the order of the CREATE statement.
     */
    public static String[] downloadQueueColumns =
            {
                    "_id", /*dbid*/
                    "kapsuleId", /*kapsuleID*/
                    "status", /*status of queue like- wait, progress*/
                    "progress", /*usefull to show in ui*/
                    "total", /*total chunks count*/
                    "downloaded", /*downloaded chunks*/
            };

    // Uploading table schema
    public static final String UCOLUMN_VIDEO_KEY = "key";
    /**
     * Upload queue column names; uploadkey is declared UNIQUE and is the value matched by
     * single-row upload deletes and updates, while single-row upload queries match on _id instead.
     */
    public static final String UCOLUMN_UPLOAD_KEY = "uploadkey";
    public static final String UCOLUMN_LOCAL_VIDEO_PATH = "localvideopath";
    public static final String UCOLUMN_VIDEO_TITLE = "videotitle";
    public static final String UCOLUMN_VIDEO_S3_PATH = "s3path";
    public static final String UCOLUMN_VIDEO_UPLOADCDN = "uploadcdn";
    public static final String UCOLUMN_VIDEO_DESCRIPTION = "videodescripation";
    public static final String UCOLUMN_UPLOADED_CHUNKS = "uploadedchunks";
    public static final String UCOLUMN_TOTAL_CHUNKS = "totalchunks";
    public static final String UCOLUMN_VIDEO_TIME_UPLOAD_START = "timeuploadstart";

    /**
     * Set once in onCreate and shared by every query, insert, update and delete call below.
     */
    private SQLiteDatabase db;

    /**
     * Status strings for the download queue; the downloads status column is NOT NULL with no
     * default, so every insert into downloads must supply a status or it is rejected.
     */
    public static final String DOWNLOADING_QUEUE_STATUS_WAIT = "wait";
    public static final String DOWNLOADING_QUEUE_STATUS_PROGRESS = "progress";

    /**
     * These rating columns are still created in new kapsule tables and still listed in
     * kapsuleColumns.
     */
    public static final String DEPRECATED_KCOLUMN_RATINGS = "ratings";
    public static final String DEPRECATED_KCOLUMN_RATING_COUNT = "rating_count";

    /**
     * String forms of the addresses also parsed into the Uri constants; their authority and first
     * path segment must agree with the uriMatcher entries, or requests fall through to each
     * method's unknown-URI branch.
     */
    public static final String DQ_URL = "content://com.renrerel.android.provider/downloads";
    public static final String UQ_URL = "content://com.renrerel.android.provider/uploads";
    public static final String KAPUSLE_URL = "content://com.renrerel.android.provider/kapsule";
    public static final String NOTIFICATIONS_URL = "content://com.renrerel.android.provider/notifications";

    // DQ : Downloading Queue
    public static final Uri DQ_CONTENT_URI = Uri.parse("content://com.renrerel.android.provider/downloads");

    // UQ : Uploading Queue
    public static final Uri UQ_CONTENT_URI = Uri.parse("content://com.renrerel.android.provider/uploads");

    // kapsule table schema
    public static final String KCOLUMN_KAPSULE_ID = "kapsule_id";
    /**
     * Kapsule column names; kapsule_id is declared UNIQUE and NOT NULL and is the key matched by
     * single-kapsule query, update and delete addresses.
     */
    public static final String KCOLUMN_IS_DOWNLOADED_KAP = "isDownLoaded_flag";

    public static final String KCOLUMN_DOWNLOAD_TOKEN = "download_token";

    public static final String KCOLUMN_VIEW_COUNT = "view_count";

    public static final String KCOLUMN_SIZE_MB = "size_mb";
    public static final String KCOLUMN_PUBLISHED_DURATION = "published_duration";
    public static final String KCOLUMN_CHECKSUM = "checksum";
    public static final String KCOLUMN_DISPLAYNAME = "displayname";
    public static final String KCOLUMN_DESCRIPTION = "description";
    public static final String KCOLUMN_TIME_CREATED = "time_created";
    public static final String KCOLUMN_OWNER_DISPLAYNAME = "owner_displayname";
    public static final String KCOLUMN_DOWNLOAD_TS = "download_timestamp";
    public static final String KCOLUMN_LIKE_COUNT = "like";

    public static final String KCOLUMN_OWNER_NAME = "owner_name";
    public static final String KCOLUMN_THUMBNAIL_URL = "thumbnail_url";
    public static final String KCOLUMN_SHARE_URL = "share_url";
    public static final String KCOLUMN_KAPSULE_STATUS = "status";
    public static final String KCOLUMN_API_URL = "api_url";
    public static final String KCOLUMN_URL = "url";
    public static final String KCOLUMN_OFFLINE_URL = "offline_url";
    public static final String KCOLUMN_BOOKMARKS_URL = "bookmarks_url";
    public static final String KCOLUMN_PUBLISHED_FLAG = "published_flag";
    public static final String KCOLUMN_HAS_TRANSCRIPT = "has_transcript";
    public static final String KCOLUMN_SHOW_TRANSCRIPT_FLAG = "show_transcript_flag";
    public static final String KCOLUMN_EXPIRY_COUNTER = "expiry_counter";
    public static final String KCOLUMN_EXPIRY_UPDATE_TS = "expiry_update_ts";

    public static final String KCOLUMN_KAPSULE_DOWNLOADER = "kapsule_downloader";
    public static final String KCOLUMN_KAPSULE_SERVICE_DOMAIN = "kapsule_service_domain";
    public static final String KCOLUMN_APP_VERSION = "app_version";
    public static final String KCOLUMN_UPCOMING_EXPIRY_NOTIFIED = "upcoming_expiry_notified";
    public static final String KCOLUMN_OFFLINE_HLS_KEY = "offline_hls_key";

    public static final String KCOLUMN_API_PREFIX= "api_prefix";


    /**
     * On upgrade, the master HLS url column is added only for stored versions 2 to 5, while
     * resolution, like and api_prefix are added for versions 2 to 6.
     */
    public static final String KCOLUMN_OFFLINE_MASTERHLS_URL = "offline_masterhls_url";
    public static final String KCOLUMN_OFFLINE_RESOLUTION = "resolution";
    /**
     * Download queue column names; kapsuleId is UNIQUE in the downloads table, so one kapsule can
     * be queued at most once, and it is the key matched by single-row download deletes and
     * updates.
     */
    public static final String QCOLUMN_KAPSULE_ID = "kapsuleId";
    public static final String QCOLUMN_STATUS = "status";
    public static final String QCOLUMN_PROGRESS = "progress";
    public static final String QCOLUMN_TOTAL_SEGMENT = "total";
    public static final String QCOLUMN_DOWNLOADED_SEGMENT = "downloaded";
    /**
     * Has the same text as QCOLUMN_STATUS and KCOLUMN_KAPSULE_STATUS but names the status column
     * of the uploads table.
     */
    public static final String UPLOADING_QUEUE_STATUS = "status";

    //Kapsule table schema
    public static String[] kapsuleColumns =
            {
                    "_id", /* kapsule DBId : int primary key autoincrement */
                    KCOLUMN_KAPSULE_ID, /* kapsuleID: String, unique kapsule identifier*/
                    KCOLUMN_IS_DOWNLOADED_KAP, /*boolean whether kapusle is downloaded and saved in memory or not*/
                    KCOLUMN_DOWNLOAD_TOKEN,
                    KCOLUMN_CHECKSUM,
                    KCOLUMN_VIEW_COUNT,
                    KCOLUMN_PUBLISHED_DURATION,
                    KCOLUMN_DISPLAYNAME,
                    KCOLUMN_DESCRIPTION, /*kapusle description*/
                    KCOLUMN_TIME_CREATED, /*time when kapusle created in the cloud*/
                    KCOLUMN_OWNER_DISPLAYNAME,
                    DEPRECATED_KCOLUMN_RATING_COUNT,
                    DEPRECATED_KCOLUMN_RATINGS,
                    KCOLUMN_SIZE_MB,
                    KCOLUMN_OWNER_NAME,
                    KCOLUMN_THUMBNAIL_URL,
                    KCOLUMN_SHARE_URL,
                    KCOLUMN_KAPSULE_STATUS,
                    KCOLUMN_API_URL,
                    KCOLUMN_URL,
                    KCOLUMN_OFFLINE_URL,
                    KCOLUMN_BOOKMARKS_URL,
                    KCOLUMN_DOWNLOAD_TS,
                    KCOLUMN_PUBLISHED_FLAG,
                    KCOLUMN_HAS_TRANSCRIPT,
                    KCOLUMN_EXPIRY_COUNTER,
                    KCOLUMN_EXPIRY_UPDATE_TS,
                    KCOLUMN_KAPSULE_DOWNLOADER,
                    KCOLUMN_KAPSULE_SERVICE_DOMAIN,
                    KCOLUMN_APP_VERSION,
                    KCOLUMN_UPCOMING_EXPIRY_NOTIFIED,
                    KCOLUMN_OFFLINE_HLS_KEY,
                    KCOLUMN_SHOW_TRANSCRIPT_FLAG,
                    KCOLUMN_OFFLINE_MASTERHLS_URL,
                    KCOLUMN_OFFLINE_RESOLUTION,
                    KCOLUMN_LIKE_COUNT,
                    KCOLUMN_API_PREFIX

            };

    // Notifications table schema
    public static final String NCOLUMN_DESCRIPTION = "description";
    /**
     * Notification column names; title is the value matched by single-notification queries and
     * updates, while single-notification deletes match on nid.
     */
    public static final String NCOLUMN_TITLE="title";
    public static final String NCOLUMN_URL = "url";
    public static final String NCOLUMN_CHANNEL_NAME = "channel_name";
    public static final String NCOLUMN_CHANNEL_ID = "channel_id";
    public static final String NCOLUMN_TYPE="type";
    public static final String NCOLUMN_NOTIFICATION_ID= "nid";

    /**
     * Names of the notifications table columns, in the same order the helper creates them.
     */
    public static String[] kpointNotificationsColumns =
            {
                    "_id", /*dbid*/
                    NCOLUMN_TYPE, /*message type*/
                    NCOLUMN_URL, /*url*/
                    NCOLUMN_TITLE, /*title of the message*/
                    NCOLUMN_DESCRIPTION, /*description of the message*/
                    NCOLUMN_CHANNEL_NAME, /*channel name (if present)*/
                    NCOLUMN_CHANNEL_ID, /*channel id*/
                    NCOLUMN_NOTIFICATION_ID /* notificationID*/
            };


    /**
     * Holds the same names as the uploads table, but in a different order from the CREATE
     * statement, so values should be read by column name rather than by position.
     */
    public static String[] uploadQueueColumns =
            {
                    "_id", /*dbid*/
                    UCOLUMN_UPLOAD_KEY, /*Upload Key */
                    UCOLUMN_LOCAL_VIDEO_PATH, /*Local Path*/
                    UCOLUMN_VIDEO_TITLE, /*Video Title*/
                    UCOLUMN_VIDEO_DESCRIPTION, /*Description of video*/
                    UCOLUMN_UPLOADED_CHUNKS, /*Number of uploaded chunks*/
                    UCOLUMN_TOTAL_CHUNKS, /*total number of chunks */
                    UCOLUMN_VIDEO_TIME_UPLOAD_START, /*Time upload started */
                    UCOLUMN_VIDEO_S3_PATH, /* S3 Path Stored*/
                    UCOLUMN_VIDEO_KEY, /*Key*/
                    UCOLUMN_VIDEO_UPLOADCDN, /* Upload CDN*/
                    UPLOADING_QUEUE_STATUS /*Status of upload*/
            };

    /**
     * Base addresses to which insert appends the new row id; a notification stored with id 12, for
     * example, is reported as the notifications address plus "/12".
     */
    public static final Uri KAPSULE_CONTENT_URI = Uri.parse("content://com.renrerel.android.provider/kapsule");
    public static final Uri NOTIFICATIONS_CONTENT_URI = Uri.parse("content://com.renrerel.android.provider/notifications");

    /**
     * Odd codes 1, 3, 5 and 7 address the whole downloads, kapsule, notifications and uploads
     * tables, and the even code one above each addresses a single row by the second path segment;
     * anything else yields NO_MATCH and reaches each method's default branch, which throws.
     */
    static final UriMatcher uriMatcher;
    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.renrerel.android.provider", "kapsule", 3);
        // The * wildcard matches any text in exactly one segment, so kapsule/abc gives code 4
        // while kapsule/abc/def matches nothing.
        uriMatcher.addURI("com.renrerel.android.provider", "kapsule/*", 4);
        uriMatcher.addURI("com.renrerel.android.provider", "downloads", 1);
        uriMatcher.addURI("com.renrerel.android.provider", "downloads/*", 2);
        uriMatcher.addURI("com.renrerel.android.provider", "notifications", 5);
        uriMatcher.addURI("com.renrerel.android.provider", "notifications/*", 6);
        uriMatcher.addURI("com.renrerel.android.provider", "uploads", 7);
        uriMatcher.addURI("com.renrerel.android.provider", "uploads/*", 8);

    }

    /**
     * Helper that opens, creates and migrates the database file; kept in a field so close can
     * release it.
     */
    private DatabaseHelper dbHelper;

    /**
     * SQLiteOpenHelper calls onCreate when the database is new (stored version 0) and onUpgrade
     * when the stored version is below the one passed to super.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // Version 7 is the schema version; raising it makes the next open run onUpgrade with
            // the old number, so every schema change here needs a matching step in onUpgrade.
            super(context, "kPointDB", null, 7);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Creating database from scratch..");

            // Because kapsule_id is UNIQUE, a second insert with the same id is rejected and
            // insert returns a null address instead of a row address.
            String createKapsuleTable =" CREATE TABLE IF NOT EXISTS kapsule (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KCOLUMN_KAPSULE_ID+" TEXT NOT NULL UNIQUE, "
                    +KCOLUMN_IS_DOWNLOADED_KAP +" BOOLEAN NOT NULL DEFAULT 0, "
                    +KCOLUMN_DOWNLOAD_TOKEN+ " VARCHAR(64) ,"
                    +KCOLUMN_CHECKSUM + "  VARCHAR(64) ,"
                    +KCOLUMN_VIEW_COUNT +" INTEGER DEFAULT 0,"
                    +KCOLUMN_LIKE_COUNT +" INTEGER DEFAULT 0,"
                    +KCOLUMN_PUBLISHED_DURATION + " DOUBLE DEFAULT 0,"
                    +KCOLUMN_DISPLAYNAME +" TEXT ,"
                    +KCOLUMN_DESCRIPTION+ " TEXT ,"
                    +KCOLUMN_TIME_CREATED +" VARCHAR(64),"
                    +KCOLUMN_OWNER_DISPLAYNAME + " TEXT,"
                    +DEPRECATED_KCOLUMN_RATING_COUNT +" INTEGER DEFAULT 0,"
                    +DEPRECATED_KCOLUMN_RATINGS +" DOUBLE DEFAULT 0.0,"
                    +KCOLUMN_SIZE_MB +" DOUBLE DEFAULT 0.0,"
                    +KCOLUMN_OWNER_NAME +" VARCHAR(32),"
                    +KCOLUMN_THUMBNAIL_URL +" TEXT," /* thumbnail view support */
                    +KCOLUMN_SHARE_URL + " TEXT," /*  share url support */
                    +KCOLUMN_KAPSULE_STATUS + " VARCHAR(32)," /* kapsule status */
                    +KCOLUMN_API_URL + " TEXT,"
                    +KCOLUMN_API_PREFIX + " TEXT,"
                    +KCOLUMN_URL + " TEXT,"
                    +KCOLUMN_OFFLINE_URL + " TEXT," /*  url for offline file */
                    +KCOLUMN_BOOKMARKS_URL + " TEXT,"
                    +KCOLUMN_DOWNLOAD_TS + " BIGINT,"
                    +KCOLUMN_PUBLISHED_FLAG + " BOOLEAN,"
                    +KCOLUMN_HAS_TRANSCRIPT + " BOOLEAN,"
                    +KCOLUMN_EXPIRY_COUNTER + " INETEGER DEFAULT 0,"
                    +KCOLUMN_EXPIRY_UPDATE_TS + " BIGINT DEFAULT 0,"
                    +KCOLUMN_KAPSULE_DOWNLOADER + " VARCHAR(32),"
                    +KCOLUMN_KAPSULE_SERVICE_DOMAIN + " TEXT,"
                    +KCOLUMN_APP_VERSION + " INETEGER DEFAULT 0,"
                    +KCOLUMN_UPCOMING_EXPIRY_NOTIFIED + " BOOLEAN DEFAULT 0,"
                    +KCOLUMN_OFFLINE_HLS_KEY + " TEXT,"
                    +KCOLUMN_SHOW_TRANSCRIPT_FLAG + " BOOLEAN,"
                    +KCOLUMN_OFFLINE_MASTERHLS_URL + " TEXT,"
                    +KCOLUMN_OFFLINE_RESOLUTION + " TEXT);";


            // Progress and status are both NOT NULL, but only progress has a default, so status
            // must always be given on insert.
            String createDownloadQueueTable=" CREATE TABLE IF NOT EXISTS downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +QCOLUMN_KAPSULE_ID+" TEXT NOT NULL UNIQUE, "/*Kapusle id */
                    +QCOLUMN_PROGRESS+" INTEGER NOT NULL DEFAULT 0,"/*Kapusle progress */
                    +QCOLUMN_STATUS+ " TEXT NOT NULL ,"/* Queue Status like wait/ Progress*/
                    +QCOLUMN_TOTAL_SEGMENT +" INTEGER DEFAULT 0,"/* to show progress bar and total segment*/
                    +QCOLUMN_DOWNLOADED_SEGMENT +" INTEGER DEFAULT 0);"; /* total downloaded segment*/

            // Type, url, title and description are NOT NULL with no default and must be supplied
            // on insert, while nid falls back to 0.
            String createNotificationsTable= " CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +NCOLUMN_TYPE+" TEXT NOT NULL, "/* message type */
                    +NCOLUMN_URL+" TEXT NOT NULL, "/* url*/
                    +NCOLUMN_TITLE+ " TEXT NOT NULL, "/*title*/
                    +NCOLUMN_DESCRIPTION+" TEXT NOT NULL, "/*description*/
                    +NCOLUMN_CHANNEL_NAME+" TEXT , "/*channel name*/
                    +NCOLUMN_CHANNEL_ID+" TEXT , "/* channel id*/
                    +NCOLUMN_NOTIFICATION_ID+" BIGINT DEFAULT 0);";

            // Uploadkey is UNIQUE, and localvideopath and key are NOT NULL with no default, so
            // inserts lacking either of them are rejected.
            String createUploadQueueTable=" CREATE TABLE IF NOT EXISTS uploads (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +UCOLUMN_UPLOAD_KEY+" TEXT NOT NULL UNIQUE, "/* upload key */
                    +UCOLUMN_LOCAL_VIDEO_PATH+" TEXT NOT NULL, "/* queue local video path*/
                    +UCOLUMN_VIDEO_TITLE+" TEXT , "/* video title */
                    +UCOLUMN_VIDEO_DESCRIPTION+" TEXT , "/* video description */
                    +UCOLUMN_UPLOADED_CHUNKS+" INTEGER NOT NULL DEFAULT 0,"/* uploaded segment*/
                    +UCOLUMN_TOTAL_CHUNKS+" INTEGER NOT NULL DEFAULT 0,"/* total segments*/
                    +UCOLUMN_VIDEO_TIME_UPLOAD_START+" BIGINT NOT NULL DEFAULT 0,"/* time upload started */
                    +UCOLUMN_VIDEO_KEY+" TEXT NOT NULL , "/* key */
                    +UCOLUMN_VIDEO_UPLOADCDN+" TEXT , "/* upload CDN */
                    +UPLOADING_QUEUE_STATUS+" TEXT , "/* Status of Uploading*/
                    +UCOLUMN_VIDEO_S3_PATH+" TEXT);"; /* S3 path */

            // Each statement uses IF NOT EXISTS, so running onCreate on a database that already
            // holds one of these tables leaves that table and its rows unchanged.
            db.execSQL(createKapsuleTable);
            db.execSQL(createDownloadQueueTable);
            db.execSQL(createNotificationsTable);
            db.execSQL(createUploadQueueTable);
        }

        /**
         * Migrates by stored version in cumulative steps: versions 2 to 6 get resolution, like and
         * api_prefix; versions 2 to 5 also get the master HLS url column; then at most one branch
         * of the chain for 4, 3, 2 or below 2 adds what that version lacks. A stored version of 3,
         * for example, gains resolution, like, api_prefix, the master HLS url, the offline HLS
         * key, the notifications table and the transcript flag, in that order. Each ALTER is
         * guarded by isColumnExists, so a column that is already present is skipped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            String upgradeKapsuleTable;

            String createNotificationsTable;

            Log.i(TAG,"Upgrading database version from "+oldVersion + " to "+newVersion);

            // Versions 2 through 6 pass this block; a version 6 database receives nothing beyond
            // it.
            if (oldVersion >= 2 && oldVersion < 7) {
                    Log.i(TAG,"Altering tables, to upgrade database version from "+oldVersion + " to "+newVersion);
                // The check matters because ALTER TABLE ADD COLUMN fails in SQLite when the column
                // already exists, which would abort the whole upgrade.
                if(!isColumnExists(db,"kapsule",KCOLUMN_OFFLINE_RESOLUTION)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_OFFLINE_RESOLUTION + " TEXT;";
                    db.execSQL(upgradeKapsuleTable);
                }
                if(!isColumnExists(db,"kapsule",KCOLUMN_LIKE_COUNT)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN \""
                            + KCOLUMN_LIKE_COUNT + "\" INTEGER DEFAULT 0;";
                    db.execSQL(upgradeKapsuleTable);
                }
                if(!isColumnExists(db,"kapsule",KCOLUMN_API_PREFIX)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_API_PREFIX + " TEXT;";
                    db.execSQL(upgradeKapsuleTable);
                }
            }

            // Reached by versions 2 to 5; a version 5 database stops after this block because none
            // of the following branches match it.
            if(oldVersion >= 2 && oldVersion <= 5){
                Log.i(TAG,"Altering tables, to upgrade database version from "+oldVersion + " to "+newVersion);
                if(!isColumnExists(db,"kapsule",KCOLUMN_OFFLINE_MASTERHLS_URL)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_OFFLINE_MASTERHLS_URL + " TEXT;";
                    db.execSQL(upgradeKapsuleTable);
                }
            }
            // The branches from here form an else-if chain, so each stored version takes at most
            // one of them; version 4 only needs the transcript flag.
            if(oldVersion == 4){
                Log.i(TAG,"Altering tables, to upgrade database version from "+oldVersion + " to "+newVersion);
                if(!isColumnExists(db,"kapsule",KCOLUMN_SHOW_TRANSCRIPT_FLAG)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_SHOW_TRANSCRIPT_FLAG + " BOOLEAN DEFAULT 0;";
                    db.execSQL(upgradeKapsuleTable);
                }
            }
            else if(oldVersion == 3){
                /*
                 Adds KCOLUMN_OFFLINE_HLS_KEY, after checking whether it already exists.
                */
                Log.i(TAG,"Altering tables, to upgrade database version from "+oldVersion + " to "+newVersion);
                if(!isColumnExists(db,"kapsule",KCOLUMN_OFFLINE_HLS_KEY)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_OFFLINE_HLS_KEY + " TEXT;";
                    db.execSQL(upgradeKapsuleTable);
                }

                // Same definition as in onCreate, so a change to the notifications schema there
                // must be mirrored here and in the version 2 branch; IF NOT EXISTS leaves an
                // existing notifications table untouched.
                createNotificationsTable= " CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +NCOLUMN_TYPE+" TEXT NOT NULL, "/* message type */
                        +NCOLUMN_URL+" TEXT NOT NULL, "/* url*/
                        +NCOLUMN_TITLE+" TEXT NOT NULL, "/*title*/
                        +NCOLUMN_DESCRIPTION+" TEXT NOT NULL, "/*description*/
                        +NCOLUMN_CHANNEL_NAME+" TEXT , "/*channel name*/
                        +NCOLUMN_CHANNEL_ID+" TEXT , "/* channel id*/
                        +NCOLUMN_NOTIFICATION_ID+" BIGINT DEFAULT 0);";

                db.execSQL(createNotificationsTable);

                if(!isColumnExists(db,"kapsule",KCOLUMN_SHOW_TRANSCRIPT_FLAG)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_SHOW_TRANSCRIPT_FLAG + " BOOLEAN DEFAULT 0;";
                    db.execSQL(upgradeKapsuleTable);
                }
            }
            else if(oldVersion == 2){

                /*
                Adds KCOLUMN_UPCOMING_EXPIRY_NOTIFIED and KCOLUMN_OFFLINE_HLS_KEY,
                after checking whether they already exist.
                */

                Log.i(TAG,"Altering tables, to upgrade database version from "+oldVersion + " to "+newVersion);

                // A version 2 database has already gained resolution, like, api_prefix and the
                // master HLS url in the earlier blocks before this branch runs.
                if(!isColumnExists(db,"kapsule",KCOLUMN_UPCOMING_EXPIRY_NOTIFIED)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_UPCOMING_EXPIRY_NOTIFIED + " BOOLEAN DEFAULT 0;";
                    db.execSQL(upgradeKapsuleTable);
                }

                if(!isColumnExists(db,"kapsule",KCOLUMN_OFFLINE_HLS_KEY)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_OFFLINE_HLS_KEY + " TEXT;";
                    db.execSQL(upgradeKapsuleTable);
                }

                createNotificationsTable= " CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +NCOLUMN_TYPE+" TEXT NOT NULL, "/* message type */
                        +NCOLUMN_URL+" TEXT NOT NULL, "/* url*/
                        +NCOLUMN_TITLE+" TEXT NOT NULL, "/*title*/
                        +NCOLUMN_DESCRIPTION+" TEXT NOT NULL, "/*description*/
                        +NCOLUMN_CHANNEL_NAME+" TEXT , "/*channel name*/
                        +NCOLUMN_CHANNEL_ID+" TEXT , "/* channel id*/
                        +NCOLUMN_NOTIFICATION_ID+" BIGINT DEFAULT 0);";

                db.execSQL(createNotificationsTable);

                if(!isColumnExists(db,"kapsule",KCOLUMN_SHOW_TRANSCRIPT_FLAG)) {
                    upgradeKapsuleTable = "ALTER TABLE kapsule ADD COLUMN "
                            + KCOLUMN_SHOW_TRANSCRIPT_FLAG + " BOOLEAN DEFAULT 0;";
                    db.execSQL(upgradeKapsuleTable);
                }
            }
            else if (oldVersion < 2){

                // Versions below 2 are not migrated in place: all four tables are dropped,
                // discarding their rows, and onCreate rebuilds them at the current schema.
                Log.i(TAG,"Dropping all tables if exists,  to upgrade database version from "+oldVersion + " to "+newVersion);
                db.execSQL("DROP TABLE IF EXISTS kapsule");
                db.execSQL("DROP TABLE IF EXISTS downloads");
                db.execSQL("DROP TABLE IF EXISTS notifications");
                db.execSQL("DROP TABLE IF EXISTS uploads");
                onCreate(db);
            }

        }
    }
    public static boolean isColumnExists(SQLiteDatabase db, String table, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            int nameColIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameColIndex);
                if (name.equals(columnName)) {
                    return true;
                }
            }
        } finally {
            // Closing in finally releases the cursor on the early return-true path as well as when
            // a call throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Closes the database opened through the helper; the db field still refers to that handle
     * afterwards.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Whole-table codes pass the caller's selection through, so a null selection deletes every row
     * of that table. Single-row codes build the WHERE clause from the second path segment, escaped
     * with sqlEscapeString so quotes in it cannot break the statement; deleting uploads/a'b, for
     * example, runs with uploadkey='a''b'. Returns the number of rows removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowDeleted=0;
        switch (uriMatcher.match(uri)){
            case 4:
                // Index 1 is the segment after the table name; the matcher only gives this code
                // for addresses with exactly two segments.
                String kapsuleId = uri.getPathSegments().get(1);
                rowDeleted = db.delete("kapsule", KCOLUMN_KAPSULE_ID+"="+DatabaseUtils.sqlEscapeString(kapsuleId) , selectionArgs);
                break;

            case 3:
                rowDeleted = db.delete("kapsule", selection , selectionArgs);
                break;
            case 2:
                String downloadKapsuleId = uri.getPathSegments().get(1);
                rowDeleted = db.delete("downloads", QCOLUMN_KAPSULE_ID+"="+DatabaseUtils.sqlEscapeString(downloadKapsuleId) , selectionArgs);
                break;

            case 1:
                rowDeleted = db.delete("downloads", selection , selectionArgs);
                break;
            case 6:
                String nid = uri.getPathSegments().get(1);
                rowDeleted = db.delete("notifications", NCOLUMN_NOTIFICATION_ID+"="+DatabaseUtils.sqlEscapeString(nid) , selectionArgs);
                break;

            case 5:
                rowDeleted = db.delete("notifications", selection , selectionArgs);
                break;

            case 8:
                String uploadKey = uri.getPathSegments().get(1);
                rowDeleted = db.delete("uploads", UCOLUMN_UPLOAD_KEY+"="+DatabaseUtils.sqlEscapeString(uploadKey) , selectionArgs);
                break;

            case 7:
                rowDeleted = db.delete("uploads", selection , selectionArgs);
                break;



            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the request address are notified even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowDeleted;
    }

    /**
     * No MIME type is reported for any address.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only the four whole-table codes accept inserts; a single-row address reaches default and
     * throws SQLException. On success it returns the table's base address with the new row id
     * appended and notifies observers of that address. On a constraint violation or any caught
     * exception it returns null, and the caller sees no exception.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long rowID = 0;
        Uri _uri=null;
        switch (uriMatcher.match(uri)){
            case 3:
                try {
                    rowID = db.insert("kapsule", "", contentValues);

                    // SQLiteDatabase.insert returns -1 instead of throwing when the row is
                    // rejected, and autoincrement ids start at 1, so a positive id means the row
                    // was stored.
                    if (rowID > 0) {
                        _uri = ContentUris.withAppendedId(KAPSULE_CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }
                }catch(Exception e){
                    Log.e(TAG,"Failed to insert row into " + uri);
                }
                break;

            case 1:
                try {
                    rowID = db.insert("downloads", "", contentValues);

                    // If record is added successfully
                    if (rowID > 0) {
                        _uri = ContentUris.withAppendedId(DQ_CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }
                }catch(Exception e){
                    Log.e(TAG,"Failed to insert row into " + uri);
                }
                break;
            case 5:
                try {
                    rowID = db.insert("notifications", "", contentValues);
                    // If record is added successfully
                    if (rowID > 0) {
                        _uri = ContentUris.withAppendedId(NOTIFICATIONS_CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }
                }catch(Exception e){
                    Log.e(TAG,"Failed to insert row into " + uri);
                }
                break;


            case 7:
                try {
                    rowID = db.insert("uploads", "", contentValues);

                    // If record is added successfully
                    if (rowID > 0) {
                        _uri = ContentUris.withAppendedId(UQ_CONTENT_URI, rowID);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }
                }catch(Exception e){
                    Log.e(TAG,"Failed to insert row into " + uri);
                }
                break;

            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
        return _uri;
    }

    /**
     * Opens the database during provider start-up, creating or upgrading it if needed, so
     * DatabaseHelper.onCreate or onUpgrade runs here on the main thread before any request is
     * served.
     */
    @Override
    public boolean onCreate() {
        dbHelper=new DatabaseHelper(getContext());
        db = dbHelper.getWritableDatabase();

        // getWritableDatabase throws rather than returning null when the file cannot be opened, so
        // reaching this line normally reports success.
        return (db!=null);
    }

    /**
     * Resolves the calling app's package from the Binder calling uid and returns null for any
     * caller outside a fixed list of three names, before it looks at the address. For approved
     * callers it picks the table from the matched code and, for single-row codes, appends a key
     * condition that SQLiteQueryBuilder combines with the caller's selection using AND.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // When this runs in the provider's own process outside a Binder transaction, getCallingUid
        // returns the app's own uid, so the same name check applies to local callers.
        String callerPackageName = getContext().getPackageManager().getNameForUid(Binder.getCallingUid());

        // Only these caller packages may query
        if(!callerPackageName.equals("com.example.gcubeoffline") && !callerPackageName.equals("com.renrerel.mauui") && !callerPackageName.equals("com.vowel.vowel"))
        {
            return null;
        }

        switch (uriMatcher.match(uri)){
            case 1:
                qb.setTables("downloads");
                break;
            case 2:
                qb.setTables("downloads");
                qb.appendWhere( "_id" + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;

            case 8:
                qb.setTables("uploads");
                qb.appendWhere( "_id" + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;


            case 7:
                qb.setTables("uploads");
                break;

            case 4:
                qb.setTables("kapsule");
                qb.appendWhere( KCOLUMN_KAPSULE_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case 3:
                qb.setTables("kapsule");
                break;
            case 6:
                qb.setTables("notifications");
                qb.appendWhere(NCOLUMN_TITLE+ "="+DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;

            case 5:
                qb.setTables("notifications");
                break;



            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // No GROUP BY or HAVING is applied; a null sortOrder leaves the row order to SQLite.
        Cursor c = qb.query(db,	projection,	selection, selectionArgs,null, null, sortOrder);
        // Registering the cursor on the request address lets later notifyChange calls on this
        // address, or on a row address below it, reach the cursor's observers so they can requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Whole-table codes update the rows matching the caller's selection, or every row when it is
     * empty. Single-row codes take the key from the second path segment and combine it with the
     * selection using AND when one is given: uploads/k1 with selection status=? becomes
     * uploadkey='k1' AND (status=?), while an empty selection leaves just uploadkey='k1'. Returns
     * the count of changed rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;

        switch (uriMatcher.match(uri)) {

            case 2:
                String downloadKapsuleId = uri.getPathSegments().get(1);
                // The parentheses keep an OR inside the caller's selection from escaping the key
                // condition, so downloads/abc with a=1 OR b=2 still touches only rows whose
                // kapsuleId is abc.
                rowsUpdated = db.update( "downloads", values,QCOLUMN_KAPSULE_ID+"="+DatabaseUtils.sqlEscapeString(downloadKapsuleId) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case 1:
                rowsUpdated = db.update("downloads", values, selection,
                        selectionArgs);
                break;


            case 8:
                String uploadKey = uri.getPathSegments().get(1);
                rowsUpdated = db.update( "uploads", values,UCOLUMN_UPLOAD_KEY+"="+DatabaseUtils.sqlEscapeString(uploadKey) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;


            case 7:
                rowsUpdated = db.update("uploads", values, selection,
                        selectionArgs);
                break;

            case 4:
                String kapsuleId = uri.getPathSegments().get(1);
                rowsUpdated = db.update( "kapsule", values,KCOLUMN_KAPSULE_ID+"="+DatabaseUtils.sqlEscapeString(kapsuleId) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;


            case 3:
                rowsUpdated = db.update("kapsule", values, selection,
                        selectionArgs);
                break;

            case 6:
                String title= uri.getPathSegments().get(1);
                // Single-notification updates match on title, so every notification that shares
                // that title is changed.
                rowsUpdated = db.update( "notifications", values,NCOLUMN_TITLE+"="+DatabaseUtils.sqlEscapeString(title) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;

            case 5:
                rowsUpdated = db.update("notifications", values, selection,
                        selectionArgs);
                break;


            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the request address are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }



}
