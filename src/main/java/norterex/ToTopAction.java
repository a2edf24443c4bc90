package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes all rows with alike messages into the place of the topmost of them.
 */
final class ToTopAction extends AutoSquashAction {
    ToTopAction(@NotNull RebaseInteractivePage page, @NotNull String label, @NotNull ParentControl table) {
        super(page, label, table);
    }

    @Override
    protected boolean placeAtTop() {
        return true;
    }
}
