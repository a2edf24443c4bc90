package norterex;

/**
 * A configured account of a provider type that offers no credentials for repository access.
 */
public interface UnsupportedProvider extends ProviderConfig {
}
