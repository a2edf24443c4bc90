package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the content of a diff node is written to; the writers of the nodes know the kinds of target.
 */
public interface OutputTarget {
    /** The text to be written. */
    @NotNull
    String getText();

    /** The encoding of the text when saved; null for the default one. */
    @Nullable
    Charset getCharset();
}
