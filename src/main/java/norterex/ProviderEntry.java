package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured hosting provider account: its id, the provider type and the name the user gave it.
 */
public abstract class ProviderEntry extends PushAction implements ProviderConfig, ProviderSite {
  @NotNull
  private final UUID uuid;
  @NotNull
  private final String kind;
  @NotNull
  private final String name;

  protected ProviderEntry(@NotNull UUID uuid, @NotNull String kind, @NotNull String name) {
    super(kind);
    this.uuid = uuid;
    this.kind = kind;
    this.name = name;
  }

  /** The id stored in a provider's settings, a new one when the settings have none yet. */
  @NotNull
  public static UUID idOf(@NotNull SettingsStore store) {
    final String text = store.getString("uuid", null);
    if (text != null) {
      try {
        return UUID.fromString(text);
      } catch (IllegalArgumentException ignored) {
      }
    }
    final UUID uuid = UUID.randomUUID();
    store.setString("uuid", uuid.toString());
    return uuid;
  }

  @NotNull
  public UUID getUuid() {
    return uuid;
  }

  @NotNull
  @Override
  public UUID getId() {
    return uuid;
  }

  /** The site this entry configures. */
  @NotNull
  public ProviderSite getSite() {
    return this;
  }

  @NotNull
  public String getKind() {
    return kind;
  }

  @NotNull
  @Override
  public String getType() {
    return kind;
  }

  @NotNull
  @Override
  public String getProviderId() {
    return kind;
  }

  @NotNull
  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    return obj instanceof ProviderEntry other && uuid.equals(other.uuid);
  }

  @Override
  public int hashCode() {
    return uuid.hashCode();
  }
}
