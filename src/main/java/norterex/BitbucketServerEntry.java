package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured Bitbucket Server (Stash) account as listed in the hosting providers' settings.
 */
public final class BitbucketServerEntry extends ConfiguredProvider implements BitbucketIdentity {
  @Nullable
  private final SettingsStore store;

  public BitbucketServerEntry(@NotNull UUID id, @Nullable SettingsStore store, @NotNull ProviderOptions ui) {
    super(id, "stash", store);
    this.store = store;
  }

  /** The stored settings of the entry; {@code null} for a new one. */
  @Nullable
  public SettingsStore getStore() {
    return store;
  }

  @Override
  @Nullable
  public String getOwner() {
    return getValue("user");
  }

  @Override
  @Nullable
  public Location getLocation() {
    final String url = getValue("url");
    return url != null ? Location.parse(url) : null;
  }

  @Override
  public synchronized void update(@NotNull CachedSite site) {
    super.update(site);
    if (site instanceof BitbucketAccount account) {
      setValue("url", account.getUrl() != null ? account.getUrl().asString() : null);
      setValue("user", account.getUser());
    }
  }

  @NotNull
  public String getTitle() {
    return getName();
  }

  /** The account this entry stands for, {@code null} if it is no longer configured. */
  @Nullable
  public CachedSite loadAccount(@NotNull ProviderOptions ui, @NotNull Monitor monitor) {
    return ui.findSite(getUuid());
  }
}
