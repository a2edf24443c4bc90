package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository and the commit it is to be reset to.
 */
public final class ResetPoint {
    @NotNull
    private final Model model;
    @NotNull
    private final ObjectId id;

    public ResetPoint(@NotNull Model model, @NotNull ObjectId id) {
        this.model = model;
        this.id = id;
    }

    @NotNull
    public Model getModel() {
        return model;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }
}
