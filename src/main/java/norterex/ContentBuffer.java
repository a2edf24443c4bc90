package norterex;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Collects content up to a maximum size; once more is written it is full and drops what it has.
 */
final class ContentBuffer extends ByteArrayOutputStream {
    private final int maxSize;
    private boolean full;

    ContentBuffer(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public synchronized void write(@NotNull byte[] b, int off, int len) {
        if (full) {
            return;
        }
        if (size() + len > maxSize) {
            full = true;
            reset();
            return;
        }
        super.write(b, off, len);
    }

    synchronized boolean isFull() {
        return full;
    }

    @NotNull
    synchronized byte[] getContent() {
        return toByteArray();
    }
}
