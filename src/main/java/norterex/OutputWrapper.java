/*
 * Copies everything a process writes into the given target, blocking until the input ends, then
 * flushes the target. start does nothing, and the target is left open.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the output of a process to an output stream.
 */
public final class OutputWrapper implements OutputStreamHandler {
    @NotNull
    private final OutputStream target;

    public OutputWrapper(@NotNull OutputStream target) {
        this.target = target;
    }

    @Override
    public void start() {
    }

    @Override
    public void handle(InputStream inputStream) throws IOException {
        inputStream.transferTo(target);
        target.flush();
    }
}
