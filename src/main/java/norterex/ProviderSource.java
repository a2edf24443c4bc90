package norterex;

/**
 * A provider part that supplies items for the repositories it handles.
 */
public interface ProviderSource {
}
