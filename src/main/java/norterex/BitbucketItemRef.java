package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured Bitbucket Cloud account, identified by the login it signs in with.
 */
public class BitbucketItemRef extends ConfiguredProvider implements SiteDescriptor, SiteKey {
    @NotNull
    private final ProviderOptions connectionFactory;

    public BitbucketItemRef(@NotNull UUID uuid, @Nullable SettingsStore store, @NotNull ProviderOptions connectionFactory) {
        super(uuid, "bitbucket", store);
        this.connectionFactory = connectionFactory;
    }

    @Override
    @NotNull
    public Object getTarget() {
        return connectionFactory;
    }

    @Override
    public boolean isEnabled() {
        return !"false".equals(getValue("enabled"));
    }

    /** The login of the account, until it is known the name the user gave it. */
    @Override
    @NotNull
    public String getValue() {
        final String login = getValue("value");
        return login != null ? login : getName();
    }

    /** The login of the account, {@code null} while unknown. */
    @Nullable
    public String getOwner() {
        return getValue("value");
    }

    @Override
    @NotNull
    public String getKey() {
        return getValue();
    }

    @Override
    @NotNull
    public Location getLocation() {
        return BitbucketConfiguration.BITBUCKET_URL;
    }

    /** The account this entry stands for, {@code null} if it is no longer configured. */
    @Nullable
    public CachedSite lookup(@NotNull ProviderOptions connectionFactory, @NotNull RequestBuilder request) {
        return connectionFactory.findSite(getUuid());
    }
}
