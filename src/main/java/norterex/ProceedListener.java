package norterex;

/**
 * Where an operation asks the user whether to proceed, e.g. to stash local changes first.
 */
public interface ProceedListener extends UiContext {
}
