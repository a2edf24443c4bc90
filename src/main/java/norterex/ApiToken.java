package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API key or token together with the key under which it is kept in NorteRex's password store.
 */
class ApiToken implements SessionHandle {
  /**
   * The API key or token.
   */
  @NotNull
  private final String value;

  /**
   * The key of the token in NorteRex's password store, or {@code null} if the token did not come
   * from the password store.
   */
  @Nullable
  final String storageKey;

  /**
   * Creates new ApiToken.
   *
   * @param value The API key or token.
   * @param storageKey The key of the token in NorteRex's password store, or {@code null} if the token did not come
   * from the password store.
   */
  ApiToken(@NotNull String value, @Nullable String storageKey) {
    this.value = value;
    this.storageKey = storageKey;
  }

  /**
   * The label is the key or token value itself.
   */
  @Override
  @NotNull
  public String getLabel() {
    return value;
  }
}
