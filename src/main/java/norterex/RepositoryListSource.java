package norterex;

/**
 * The running listing of a hosting provider's repositories, which reports them to its callback.
 */
public interface RepositoryListSource extends ProviderOperation {
}
