package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a log or blame graph is built for: the ref policy it is stored under, its label, and the
 * commits loaded for it.
 */
public interface GraphScope {
    @NotNull
    RefPolicy getKey();

    @NotNull
    RefPolicy getLines();

    @Nullable
    Object getLabel();

    /**
     * Whether the commit is among those loaded for this scope.
     */
    boolean contains(@NotNull ObjectId commitId);

    /**
     * Null when the scope sets no charset.
     */
    @Nullable
    Charset getDefaultCharset();
}
