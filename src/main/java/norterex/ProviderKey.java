/*
 * Value key made of a provider name, a provider UUID and a property key. Equality and hashing use
 * all three, so it works as a map or set key.
 */
package norterex;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a provider-specific preference: the provider's name and id and the key of the property.
 */
public class ProviderKey {
  @NotNull
  final String name;
  @NotNull
  final UUID id;
  @NotNull
  final String key;

  public ProviderKey(@NotNull String name, @NotNull UUID id, @NotNull String key) {
    this.name = name;
    this.id = id;
    this.key = key;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public UUID getProviderUuid() {
    return id;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    // Keys are equal only when name, UUID and property key all match; key has no getter but still
    // counts.
    return o instanceof ProviderKey other && name.equals(other.name) && id.equals(other.id) && key.equals(other.key);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, id, key);
  }
}
