package norterex;

/**
 * Cancels a {@code git --version} run that takes longer than the given milliseconds.
 */
class VersionTimeout implements CancelCheck {
    private final long deadline;

    VersionTimeout(int timeoutMillis) {
        this.deadline = System.currentTimeMillis() + timeoutMillis;
    }

    @Override
    public boolean isCancelled() {
        return System.currentTimeMillis() > deadline;
    }
}
