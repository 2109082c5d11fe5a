/*
 * Opens a file for read-write and takes a non-blocking exclusive lock on it, which is held in the
 * lock field.
 */
package app.uuid;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class LockedFile {
    public final RandomAccessFile file;
    public FileLock lock;

    public LockedFile(String path) throws FileNotFoundException {
        this.file = new RandomAccessFile(path, "rw");
    }

    public final void lock() throws IOException {
        if (this.lock == null) {
            FileChannel channel = this.file.getChannel();
            if (channel != null) {
                // tryLock returns null when another process holds an overlapping lock.
                this.lock = channel.tryLock();
            }
        }
        // A failed attempt throws IllegalStateException, and a call after a successful lock
        // returns without doing anything.
        if (this.lock == null) {
            throw new IllegalStateException();
        }
    }
}
