/*
 * Carries how a background task is presented: the title is fixed at construction, while the scope
 * and status can be changed later through setters and the action label through withLabel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a background task is shown while it runs: its title, the scope it locks and its status text.
 */
public class TaskOptions {
    @NotNull
    private final String title;
    @Nullable
    private Object scope;
    @Nullable
    private String status;
    @Nullable
    private ActionLabel label;

    public TaskOptions(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public Object getScope() {
        return scope;
    }

    public void setScope(@Nullable Object scope) {
        this.scope = scope;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    @Nullable
    public ActionLabel getLabel() {
        return label;
    }

    /**
     * Sets the label on this same instance and returns it, so it can be chained right after the
     * constructor, e.g. new TaskOptions(title).withLabel(label).
     */
    @NotNull
    public TaskOptions withLabel(@Nullable ActionLabel label) {
        this.label = label;
        return this;
    }
}
