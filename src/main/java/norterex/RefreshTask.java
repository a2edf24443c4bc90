/*
 * A command whose execution makes its compare dialog reload both sides and recompare them through
 * refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RefreshTask extends Command {
    private final AbstractCompareDialog view;

    public RefreshTask(@NotNull AbstractCompareDialog view) {
        super();
        this.view = view;
    }

    @Override
    protected void execute() {
        view.refresh();
    }
}
