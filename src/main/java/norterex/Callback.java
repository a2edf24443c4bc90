package norterex;

/**
 * The window that the dialogs and progress of a hosting provider's background work are shown on.
 */
@FunctionalInterface
public interface Callback extends UiContext {
}
