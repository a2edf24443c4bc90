package norterex;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public final class InputBuffers {
    private InputBuffers() {
    }

    /**
     * Returns the stream itself if it is buffered already, else a buffered stream reading it.
     */
    @NotNull
    public static InputStream wrap(@NotNull InputStream in) {
        return in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
    }
}
