package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Squashes all rows with alike messages into the place of the bottommost of them.
 */
final class ToBottomAction extends AutoSquashAction {
    ToBottomAction(@NotNull RebaseInteractivePage page, @NotNull String label, @NotNull ParentControl table) {
        super(page, label, table);
    }

    @Override
    protected boolean placeAtTop() {
        return false;
    }
}
