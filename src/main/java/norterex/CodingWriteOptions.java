package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;

/**
 * The readers of one encoding: the strict one is used when malformed input is to be reported, the lenient one else.
 */
final class CodingWriteOptions implements WriteOptions {
    @NotNull
    private final ReaderFactory lenient;
    @NotNull
    private final WriteOptions strict;
    @NotNull
    private final CodingErrorAction action;

    CodingWriteOptions(@NotNull ReaderFactory lenient, @NotNull WriteOptions strict, @NotNull CodingErrorAction action) {
        this.lenient = lenient;
        this.strict = strict;
        this.action = action;
    }

    @NotNull
    @Override
    public Reader createReader(@NotNull InputStream in) throws IOException {
        return action == CodingErrorAction.REPORT ? strict.createReader(in) : lenient.create(in);
    }
}
