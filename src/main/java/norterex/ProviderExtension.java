package norterex;

/**
 * A part that a hosting provider plugs into the application, looked up per repository.
 */
public interface ProviderExtension {
}
