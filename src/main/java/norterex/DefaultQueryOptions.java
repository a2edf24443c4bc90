package norterex;

/**
 * Runs a tool and waits until it has exited.
 */
final class DefaultQueryOptions implements QueryOptions {
    @Override
    public boolean isWaitForExit() {
        return true;
    }
}
