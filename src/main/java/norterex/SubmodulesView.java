package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view that lists the submodules of a repository.
 */
public final class SubmodulesView {
    private static final SubmodulesView INSTANCE = new SubmodulesView();

    private SubmodulesView() {
    }

    @NotNull
    public static SubmodulesView getInstance() {
        return INSTANCE;
    }
}
