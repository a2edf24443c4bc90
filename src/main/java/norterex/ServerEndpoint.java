/*
 * Immutable server description: a primary and a secondary root Location, a built-in flag, an
 * optional path, key name and fingerprint, and a UrlScheme. Instances come only from the two
 * factories. API and repository locations are derived from the primary root.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServerEndpoint {
  private final Location primaryRoot;
  private final Location secondaryRoot;
  private final boolean builtIn;
  @Nullable
  private final Path path;
  @Nullable
  private final String keyName;
  private final String fingerprint;
  private final UrlScheme settings;

  /**
   * A user-supplied endpoint uses the same location for both roots and is not built-in.
   */
  public static ServerEndpoint create(@NotNull Location location, @Nullable Path path, @Nullable String keyName, @Nullable String fingerprint, UrlScheme urlScheme) {
    if (location == null) {
      ServerEndpoint.reportNull(0);
    }
    return new ServerEndpoint(location, location, false, path, keyName, fingerprint, urlScheme);
  }

  /**
   * The built-in endpoint takes two roots from AzureConfiguration and has no path or key name. It
   * carries a fixed fingerprint.
   */
  public static ServerEndpoint createBuiltIn(UrlScheme urlScheme) {
    return new ServerEndpoint(AzureConfiguration.azureDevUrl, AzureConfiguration.vsspsUrl, true, null, null, "61:66:D0:97:53:63:80:53:D0:FF:E5:22:6A:89:9E:7E:3A:92:63:CA", urlScheme);
  }

  private ServerEndpoint(@NotNull Location primaryRoot, @NotNull Location secondaryRoot, boolean builtIn, @Nullable Path path, @Nullable String keyName, @Nullable String fingerprint, @NotNull UrlScheme settings) {
    if (primaryRoot == null) {
      ServerEndpoint.reportNull(1);
    }
    if (secondaryRoot == null) {
      ServerEndpoint.reportNull(2);
    }
    if (settings == null) {
      ServerEndpoint.reportNull(3);
    }
    this.primaryRoot = primaryRoot;
    this.secondaryRoot = secondaryRoot;
    this.builtIn = builtIn;
    this.path = path;
    this.keyName = keyName;
    this.fingerprint = fingerprint;
    this.settings = settings;
  }

  /**
   * For endpoints from create, both choices return the same location.
   */
  @NotNull
  public Location getRoot(boolean secondary) {
    Location location = secondary ? this.secondaryRoot : this.primaryRoot;
    if (location == null) {
      ServerEndpoint.reportNull(4);
    }
    return location;
  }

  /**
   * Appends _apis to the primary root. Prefix p gives p/_apis; a null prefix gives just _apis.
   */
  @NotNull
  public Location getApiRoot(@Nullable String prefix) {
    Location location = Location.withPath(this.primaryRoot, ContextRef.of((prefix != null ? prefix + "/" : "") + "_apis"));
    if (location == null) {
      ServerEndpoint.reportNull(5);
    }
    return location;
  }

  /**
   * The path is host name, project slug, the configured git segment and repoId.getHost(), joined
   * by slashes under the primary root. This holds for built-in endpoints too.
   */
  @NotNull
  public Location getRepositoryRoot(@NotNull AzureRepoId repoId) {
    if (repoId == null) {
      ServerEndpoint.reportNull(6);
    }
    ContextRef contextRef = ContextRef.of(repoId.getHostName().getHost() + "/" + repoId.getProjectSlug() + "/" + AzureConfiguration.gitSegment.getSegment() + "/" + repoId.getHost());
    Location location = Location.withPath(this.primaryRoot, contextRef);
    if (location == null) {
      ServerEndpoint.reportNull(7);
    }
    return location;
  }

  @Nullable
  public Path getPath() {
    return this.path;
  }

  @Nullable
  public String getKeyName() {
    return this.keyName;
  }

  @Nullable
  public String getFingerprint() {
    return this.fingerprint;
  }

  @NotNull
  public UrlScheme getSettings() {
    UrlScheme urlScheme = this.settings;
    if (urlScheme == null) {
      ServerEndpoint.reportNull(8);
    }
    return urlScheme;
  }

  /**
   * Codes 4, 5, 7 and 8 are null returns and raise IllegalStateException with no argument. The
   * rest raise IllegalArgumentException naming a parameter index. Example: n 3 gives 6, settings
   * in the constructor; n 2 gives 1, secondaryRoot; other codes give 0.
   */
  private static void reportNull(int n) {
    String format;
    switch (n) {
      case 4:
      case 5:
      case 7:
      case 8: {
        format = "@NotNull method must not return null";
        break;
      }
      default: {
        format = "Argument %s for @NotNull parameter must not be null";
        break;
      }
    }
    int i;
    switch (n) {
      case 4:
      case 5:
      case 7:
      case 8: {
        i = 0;
        break;
      }
      default: {
        i = 1;
        break;
      }
    }
    Object[] args = new Object[i];
    switch (n) {
      case 2: {
        args[0] = "1";
        break;
      }
      case 3: {
        args[0] = "6";
        break;
      }
      case 4:
      case 5:
      case 7:
      case 8: {
        break;
      }
      default: {
        args[0] = "0";
        break;
      }
    }
    String message = String.format(format, args);
    RuntimeException runtimeException;
    switch (n) {
      case 4:
      case 5:
      case 7:
      case 8: {
        runtimeException = new IllegalStateException(message);
        break;
      }
      default: {
        runtimeException = new IllegalArgumentException(message);
        break;
      }
    }
    throw runtimeException;
  }
}
