package event.cache;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import app.uuid.Logger;

/**
 * Logs a corrupted event database, then lets Android's default handler delete the file so that the
 * cache starts again empty.
 */
final class ErrorHandler implements DatabaseErrorHandler {
    @Override
    public void onCorruption(SQLiteDatabase db) {
        Logger.logError("event database is corrupted: " + db.getPath());
        new DefaultDatabaseErrorHandler().onCorruption(db);
    }
}
