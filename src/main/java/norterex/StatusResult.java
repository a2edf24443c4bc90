package norterex;

/**
 * The state that a provider shows in its view; clearing it marks it as out of date until the next refresh.
 */
public final class StatusResult extends ProviderCache {
    private volatile boolean current;

    public StatusResult(boolean current) {
        this.current = current;
    }

    public boolean isCurrent() {
        return current;
    }

    @Override
    public void clear() {
        current = false;
        super.clear();
    }
}
