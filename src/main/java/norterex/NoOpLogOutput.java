package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The log of an AI request when no log is kept: drops everything.
 */
final class NoOpLogOutput extends OutputStream {
    static final NoOpLogOutput INSTANCE = new NoOpLogOutput();

    private NoOpLogOutput() {
    }

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte @NotNull [] b, int off, int len) {
    }
}
