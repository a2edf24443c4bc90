package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A configured hosting account as far as it is told apart from others by a key, e.g. the user it signs in as.
 */
public interface SiteKey {
    @NotNull
    String getKey();
}
