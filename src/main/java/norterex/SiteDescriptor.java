package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A configured Bitbucket site: an account and the server it is on.
 */
public interface SiteDescriptor extends ProviderSite {
    @NotNull
    Location getLocation();
}
