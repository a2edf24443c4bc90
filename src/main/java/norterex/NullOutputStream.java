/*
 * One shared stream that drops every byte written to it.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class NullOutputStream extends OutputStream {
    public static final NullOutputStream INSTANCE = new NullOutputStream();

    private NullOutputStream() {
    }

    @Override
    public void write(final int b) {
    }

    /**
     * Bulk writes are dropped too, without a loop over single bytes.
     */
    @Override
    public void write(@NotNull final byte[] b, final int off, final int len) {
    }
}
