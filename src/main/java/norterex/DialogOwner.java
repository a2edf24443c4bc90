package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The window part that a dialog is opened for.
 */
public interface DialogOwner {
    /** The repository the window part shows. */
    @NotNull
    NodeStateSource getRepository();
}
