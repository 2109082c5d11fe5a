/*
 * Produces a device id for this install and caches it in a static field. It first reads the first
 * line of a file named after the package in the app's files directory. If that is empty, it hashes
 * android_id with MD5, unless android_id is empty or equals one fixed rejected value. Next it
 * falls back to the MD5 of a random UUID, and then to a formatted random UUID. The result has
 * control and non-ASCII characters replaced. It is written to the file under an exclusive file
 * lock, but only if the file is still empty.
 */
package app.uuid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class DeviceIdProvider {
    /**
     * Set when getDeviceId finishes, so later calls return it without touching the file.
     */
    public static String cachedDeviceId;

    public static String getDeviceId(Context context) {
        String cached = cachedDeviceId;
        if (cached != null) {
            return cached;
        }
        String deviceId = readStoredId(context);
        // readStoredId gives "" when the file is missing or unreadable and null when it is empty,
        // and isEmpty covers both.
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
            if (androidId != null && !androidId.isEmpty() && !"9774d56d682e549c".equals(androidId)) {
                deviceId = md5(androidId);
            }
        }
        // md5 returns null only when the MD5 algorithm is unavailable, which sends control to the
        // next fallback.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = md5(UUID.randomUUID().toString());
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UuidFormatter.format(UUID.randomUUID());
        }
        // Replace control and non-ASCII characters with '0'
        try {
            int length = deviceId.length();
            for (int i = 0; i < length; i++) {
                char charAt = deviceId.charAt(i);
                // Tab is kept, and every character below 32 or at 127 and above becomes '0', so
                // "ab\ncd" becomes "ab0cd"; replace swaps one char for one char, so the length and
                // the loop bound stay valid.
                if ((charAt <= 31 && charAt != '\t') || charAt >= 127) {
                    deviceId = deviceId.replace(charAt, '0');
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        BufferedWriter bufferedWriter = null;
        RandomAccessFile lockFile = null;
        try {
            // This is the same path that readStoredId reads.
            File file = new File(context.getFilesDir(), context.getPackageName());
            if (!file.exists()) {
                file.createNewFile();
            }
            // Lock the id file so that only one process writes it; closing the file releases the lock
            lockFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
            // lock() blocks until this process holds an exclusive lock, so concurrent processes
            // take turns here.
            FileLock fileLock = lockFile.getChannel().lock();
            // The file is re-read under the lock, so an id that another process stored in the
            // meantime is not overwritten.
            if (TextUtils.isEmpty(readStoredId(context))) {
                // FileWriter truncates the file before the id is written.
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                bufferedWriter.write(deviceId);
                bufferedWriter.flush();
            }
            if (fileLock != null) {
                fileLock.release();
            }
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            if (lockFile != null) {
                try {
                    lockFile.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
        cachedDeviceId = deviceId;
        return deviceId;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits; BigInteger drops leading zero nibbles, so a digest starting with byte 0x0f prints 31
     * digits, and "%32s" plus replace pads it back with '0'.
     */
    public static String md5(String str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
            return null;
        }
        messageDigest.update(str.getBytes());
        return String.format("%32s", new BigInteger(1, messageDigest.digest()).toString(16)).replace(' ', '0');
    }

    public static String readStoredId(Context context) {
        File file = new File(context.getFilesDir(), context.getPackageName());
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                // Only the first line is returned, and an empty file yields null.
                return bufferedReader.readLine();
            } catch (Exception e) {
                Logger.logException(e);
                return "";
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        return "";
    }
}
