package norterex;

/**
 * Asked while an external process runs whether it is to be stopped.
 */
@FunctionalInterface
public interface CancelCheck {
    boolean isCancelled();
}
