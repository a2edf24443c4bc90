/*
 * Wraps a read-only RandomAccessFile opened by open, whose number reads take bytes most
 * significant first. Callers seek to an offset, read bytes, ints, longs or whole buffers from
 * there, and must call close when they are done.
 */
package norterex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a binary file with random access; numbers are stored most significant byte first.
 */
final class BigEndianReader {
    @NotNull
    private final RandomAccessFile file;

    private BigEndianReader(@NotNull RandomAccessFile file) {
        this.file = file;
    }

    @NotNull
    static BigEndianReader open(@NotNull Path path) throws IOException {
        return new BigEndianReader(new RandomAccessFile(path.toFile(), "r"));
    }

    /** Reads an unsigned byte. */
    int readByte() throws IOException {
        return file.readUnsignedByte();
    }

    int readInt() throws IOException {
        return file.readInt();
    }

    long readLong() throws IOException {
        return file.readLong();
    }

    /**
     * Fills the whole buffer, or throws EOFException if the file ends first.
     */
    void readFully(@NotNull byte[] buffer) throws IOException {
        file.readFully(buffer);
    }

    void seek(long position) throws IOException {
        file.seek(position);
    }

    long size() throws IOException {
        return file.length();
    }

    /**
     * Swallows a failure to close, so callers can call this from cleanup code without handling an
     * exception.
     */
    void close() {
        try {
            file.close();
        } catch (IOException ignored) {
            // the file was only read
        }
    }
}
