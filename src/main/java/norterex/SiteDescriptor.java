package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A configured Bitbucket site: its name and the server it is on.
 */
public interface SiteDescriptor {
    @NotNull
    String getName();

    @NotNull
    Location getLocation();
}
