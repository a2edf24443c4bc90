package norterex;

/**
 * Is told when the user cancels a reset.
 */
@FunctionalInterface
public interface ResetCancelHandler {
    void resetCancelled();
}
