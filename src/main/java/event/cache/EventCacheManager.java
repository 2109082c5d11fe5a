/*
 * Stores analytics events in a SQLite table and hands them back in batches for upload.
 * EventCacheManager wraps an EventDatabase helper: writes and the emptiness check pass straight
 * through, while reads, polls and deletes run only when VMOSAnalysis reports the upload process,
 * and otherwise log an IllegalStateException and return an empty result. putCache encodes each
 * event's parameters with the configured encoder and stores that encoder's data version beside
 * them, and getCache uses the stored version to pick a matching decoder. Rows come back newest
 * first, keyed by their row id, which is the key removeCacheByKey deletes by. Every insert batch
 * ends by trimming the table to maxRows.
 */
package event.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.galtator.analysis.AnalysisConfig;
import com.galtator.analysis.VMOSAnalysis;
import com.galtator.analysis.cache.ICacheManager;
import com.galtator.analysis.code.IDataDecoder;
import com.galtator.analysis.code.IDataEncoder;
import com.galtator.analysis.model.EventData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.uuid.Logger;
import proto.AnalysisProto.EventParams;

public final class EventCacheManager implements ICacheManager {

    public final EventDatabase database;

    public EventCacheManager(Context context, String name) {
        // A name starting with the path separator is taken as an absolute file path, and its
        // parent directories are created first so the database file can be created there when the
        // helper first opens it.
        if (name.startsWith(File.separator)) {
            File dbFile = new File(name);
            File dbDir = dbFile.getParentFile();
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }
        }
        database = new EventDatabase(context, name, new ErrorHandler());
    }

    @Override
    public List<EventData> getCache(int count) {
        // Reading is limited to the upload process; in any other process the call logs an
        // IllegalStateException and returns an empty list without touching the table.
        if (VMOSAnalysis.getInstance().isUploadProcess()) {
            return database.getCache(count);
        }
        Logger.logException(new IllegalStateException());
        return new ArrayList<>();
    }

    @Override
    public EventData pollCache() {
        // Same process check as getCache; outside the upload process null is returned, the same
        // value an empty table gives.
        if (VMOSAnalysis.getInstance().isUploadProcess()) {
            return database.pollCache();
        }
        Logger.logException(new IllegalStateException());
        return null;
    }

    @Override
    public boolean putCache(List<EventData> dataList) {
        // Writes have no process check, so any process can add events.
        return database.putCache(dataList);
    }

    @Override
    public void removeCacheByKey(List<String> keyList) {
        if (VMOSAnalysis.getInstance().isUploadProcess()) {
            database.removeCacheByKey(keyList);
        } else {
            Logger.logException(new IllegalStateException());
        }
    }

    @Override
    public boolean isEmpty() {
        return database.isEmpty();
    }

    @Override
    public long getCacheCount() {
        // Always 0 here, whatever the table holds; the row count comes from
        // EventDatabase.getCacheCount.
        return 0L;
    }


    /**
     * SQLiteOpenHelper for the event table at schema version 3, which also implements
     * ICacheManager so the outer manager can delegate each call to it.
     */
    public static final class EventDatabase extends SQLiteOpenHelper implements ICacheManager {
        /**
         * Upper bound on stored rows that putCache passes to trimCache; rows beyond it, oldest by
         * date_time, are deleted.
         */
        public int maxRows = 200000;

        public EventDatabase(Context context, String databaseName, DatabaseErrorHandler errorHandler) {
            // No cursor factory is used; schema version 3 makes onUpgrade run for databases
            // created at version 1 or 2.
            super(context, databaseName, null, 3, errorHandler);
        }

        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase) {
            // A fresh database gets the full version-3 schema, including byte_data and event_uid,
            // and onUpgrade does not run for it.
            sqLiteDatabase.execSQL("CREATE TABLE event(id INTEGER PRIMARY KEY, data TEXT NOT NULL, byte_data BLOB, event_id TEXT NOT NULL, event_uid TEXT, date_version INTEGER NOT NULL, app_version_code INTEGER NOT NULL, app_version_name TEXT NOT NULL, app_channel TEXT, date_time INTEGER NOT NULL)");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Trace: from version 1 both ALTER statements run; from version 2 only event_uid is
            // added, because byte_data already exists.
            if (oldVersion <= 1) {
                sqLiteDatabase.execSQL("ALTER TABLE event ADD COLUMN byte_data BLOB");
            }

            if (newVersion == 3) {
                sqLiteDatabase.execSQL("ALTER TABLE event ADD COLUMN event_uid Text");
            }

            sqLiteDatabase.setVersion(newVersion);
        }

        @Override
        public List<EventData> getCache(int count) {
            List<EventData> events = null;
            try {
                AnalysisConfig config = VMOSAnalysis.getInstance().getAnalysisConfig();
                if (config == null) {
                    return new ArrayList<>();
                }
                // An empty column array selects every column; with date_time DESC and LIMIT count,
                // a count of 50 returns at most the 50 newest events.
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.query("event", new String[]{}, null, null, null,
                        null, "date_time DESC", String.valueOf(count));
                events = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    EventData data = new EventData();
                    EventParams params;
                    // Stays -1 when date_version is absent, which sends the row down the text
                    // branch below.
                    int version = -1;
                    try {
                        int versionIndex = cursor.getColumnIndex("date_version");
                        // getColumnIndex returns -1 for an absent column, so each field is read
                        // only when its column exists and otherwise keeps the EventData default.
                        if (versionIndex >= 0) {
                            version = cursor.getInt(versionIndex);
                        }

                        int idIndex = cursor.getColumnIndex("id");
                        if (idIndex >= 0) {
                            // The integer row id becomes the string key that removeCacheByKey
                            // later deletes by.
                            data.setKey(String.valueOf(cursor.getInt(idIndex)));
                        }

                        int appVersionCodeIndex = cursor.getColumnIndex("app_version_code");
                        if (appVersionCodeIndex >= 0) {
                            data.setVersionCode(cursor.getInt(appVersionCodeIndex));
                        }

                        int appChannelIndex = cursor.getColumnIndex("app_channel");
                        if (appChannelIndex >= 0) {
                            data.setChannel(cursor.getString(appChannelIndex));
                        }

                        int appVersionNameIndex = cursor.getColumnIndex("app_version_name");
                        if (appVersionNameIndex >= 0) {
                            data.setVersionName(cursor.getString(appVersionNameIndex));
                        }

                        int timestampIndex = cursor.getColumnIndex("date_time");
                        if (timestampIndex >= 0) {
                            data.setTimestamp(cursor.getLong(timestampIndex));
                        }

                        int eventIdIndex = cursor.getColumnIndex("event_id");
                        if (eventIdIndex >= 0) {
                            data.setEventId(cursor.getString(eventIdIndex));
                        }

                        int eventUidIndex = cursor.getColumnIndex("event_uid");
                        if (eventUidIndex >= 0) {
                            data.setEventUid(cursor.getString(eventUidIndex));
                        }

                        // Version 2 and later store encoded protobuf bytes; older rows store the UTF-8 text form.
                        if (version >= 2) {
                            int byteContentIndex = cursor.getColumnIndex("byte_data");
                            if (byteContentIndex >= 0) {
                                byte[] byteContent = cursor.getBlob(byteContentIndex);
                                if (byteContent.length > 0) {
                                    // The decoder is looked up in the config's map by the version
                                    // stored with the row, which is the version the encoder
                                    // reported when the row was written.
                                    IDataDecoder decoder = config.getDecoders().get(version);
                                    params = EventParams.parseFrom(decoder.decode(byteContent));
                                    data.setParams(params.getParamsMap());
                                } else {
                                    Logger.logDebug("find new empty content");
                                }
                            }
                        } else {
                            int paramsIndex = cursor.getColumnIndex("data");
                            if (paramsIndex >= 0) {
                                String paramsString = cursor.getString(paramsIndex);
                                if (!TextUtils.isEmpty(paramsString)) {
                                    // Older rows hold the serialized message as text, and its
                                    // UTF-8 bytes are parsed back into EventParams.
                                    params = EventParams.parseFrom(ByteString.copyFromUtf8(paramsString));
                                    data.setParams(params.getParamsMap());
                                } else {
                                    Logger.logDebug("find empty content");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A row that fails to parse is still added below with whatever fields were
                        // read before the failure, such as its key.
                        Logger.logException(e);
                    }
                    events.add(data);
                }
                cursor.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
            // If opening or querying fails before the list exists, an empty list is returned
            // rather than null.
            return events == null ? new ArrayList<>() : events;
        }

        @Override
        public EventData pollCache() {
            // Fetches only the single newest event; null means the table is empty or the read
            // failed.
            List<EventData> result = getCache(1);
            if (result.size() == 1) {
                return result.get(0);
            } else if (result.size() > 1) {
                Logger.logError("getCache error: " + result.size());
            }
            return null;
        }

        @Override
        public boolean putCache(List<EventData> data) {
            // A null list or a missing config returns false without opening the database.
            if (data == null) {
                return false;
            }
            AnalysisConfig config = VMOSAnalysis.getInstance().getAnalysisConfig();
            if (config == null) {
                Logger.logDebug("put cache error config is null");
                return false;
            }
            IDataEncoder encoder = config.getEncoder();
            Logger.logDebug("put cache: " + data.size());
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (EventData event : data) {
                    // Events without an event id are skipped, since event_id is NOT NULL, and the
                    // rest of the batch is still written.
                    if (TextUtils.isEmpty(event.getEventId())) {
                        continue;
                    }

                    HashMap<String, String> paramsCopy = new HashMap<>();
                    for (Map.Entry<String, String> entry : event.getParams().entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        // Null parameter values are kept as empty strings rather than dropped, since
                        // the protobuf map takes no null.
                        if (value == null) {
                            paramsCopy.put(key, "");
                        } else {
                            paramsCopy.put(key, value.toString());
                        }
                    }
                    EventParams.Builder paramsBuilder = EventParams.newBuilder();
                    paramsBuilder.putAllParams(paramsCopy);
                    EventParams paramsEntity = paramsBuilder.build();

                    // getCache reads byte_data only when this stored version is 2 or more and
                    // treats lower values as text rows.
                    int version = encoder.generateDataVersion();
                    String sql = "INSERT INTO event (data, byte_data, date_time, event_id, event_uid, app_channel, app_version_code, app_version_name, date_version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    // The data column gets an empty string to satisfy its NOT NULL rule, and the
                    // parameters are kept only in byte_data as encoded bytes.
                    db.execSQL(sql, new Object[]{"",
                            encoder.encode(paramsEntity.toByteArray()),
                            event.getTimestamp(),
                            event.getEventId(),
                            event.getEventUid(),
                            event.getChannel(),
                            event.getVersionCode(),
                            event.getVersionName(),
                            version});
                }
                // Committed only when every row went in, so a failed batch leaves no rows behind.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The transaction ends without being marked successful, so the batch is rolled
                // back; the finally block still runs before false is returned.
                Logger.log(Log.ERROR, "save to cache failed ", e);
                return false;
            } finally {
                db.endTransaction();
                // Trimming runs after every call, whether the batch was committed or rolled back,
                // so the table holds at most maxRows rows afterwards.
                trimCache(maxRows);
            }
            return true;
        }

        @Override
        public void removeCacheByKey(List<String> keyList) {
            // Null or empty key lists return before the database is opened.
            if (keyList == null || keyList.isEmpty()) {
                return;
            }
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Builds one placeholder per key, so three keys give (?,?,?), and the keys are
                // bound as arguments rather than joined into the SQL text.
                StringBuilder placeholders = new StringBuilder();
                placeholders.append("(");
                for (int i = 0; i < keyList.size(); i++) {
                    placeholders.append("?");
                    if (i < keyList.size() - 1) {
                        placeholders.append(",");
                    }
                }
                placeholders.append(")");
                db.execSQL("DELETE FROM event WHERE id IN " + placeholders, keyList.toArray());
                Logger.logDebug("delete cache success");
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        @Override
        public boolean isEmpty() {
            try {
                // getCacheCount already turns query errors into 0, so a failed count also reports
                // the cache as empty.
                return getCacheCount() <= 0;
            } catch (Exception e) {
                Logger.logException(e);
                return true;
            }
        }

        @Override
        public long getCacheCount() {
            try {
                SQLiteDatabase db = getReadableDatabase();
                // COUNT(*) yields exactly one row, aliased as size so the column can be found by
                // name.
                Cursor cursor = db.rawQuery("SELECT COUNT(*) AS size FROM event", null);
                cursor.moveToFirst();
                long count = cursor.getLong(cursor.getColumnIndex("size"));
                cursor.close();
                return count;
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Any error while opening or querying gives 0.
            return 0;
        }

        // Keeps only the newest maxRows events and deletes the rest.
        public final void trimCache(int maxRows) {
            SQLiteDatabase db = getWritableDatabase();
            // LIMIT maxRows, MAX_VALUE is SQLite's offset form: it skips the maxRows newest rows
            // and selects the rest, so with 200005 rows and maxRows 200000 the 5 oldest by
            // date_time are deleted.
            String sql = "DELETE FROM event WHERE id IN (" +
                    "    SELECT id" +
                    "    FROM event" +
                    "    ORDER BY date_time DESC" +
                    "    LIMIT " + maxRows + ", " + Integer.MAX_VALUE + ")";

            SQLiteStatement deleteStatement = db.compileStatement(sql);
            deleteStatement.execute();
        }


    }
}
