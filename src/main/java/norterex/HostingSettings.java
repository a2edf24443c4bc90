package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The configured accounts of the hosting providers.
 */
public interface HostingSettings extends ProviderOptions {
    @NotNull
    List<ProviderSite> getSites();
}
