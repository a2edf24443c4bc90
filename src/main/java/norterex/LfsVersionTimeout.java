package norterex;

/**
 * Cancels a {@code git lfs --version} run that takes longer than the given milliseconds.
 */
final class LfsVersionTimeout extends VersionTimeout {
    LfsVersionTimeout(int timeoutMillis) {
        super(timeoutMillis);
    }
}
