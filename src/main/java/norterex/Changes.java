package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the commit graph caches access to the repository whose changes they take in.
 */
@FunctionalInterface
public interface Changes {
    @NotNull
    Repository2 getRepository();
}
