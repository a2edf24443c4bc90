/*
 * Picks the color for a commit row. When the settings have a lane, the row's change has a named
 * state and the options are enabled, the color comes from state colors built from the theme;
 * otherwise the base colorizer decides.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class CommitColorProvider extends BaseColorizer {
    private final ColorSettings settings;
    private final CommitStateColors colors;

    public CommitColorProvider(@NotNull ColorSettings settings, @NotNull GraphContext graph, @NotNull ColorTheme theme) {
        super(graph);
        this.settings = settings;
        this.colors = new CommitStateColors(theme);
    }

    @NotNull
    @Override
    public Color getColor(@NotNull CommitRefRow row, boolean forText, boolean first) {
        NamedState state = ((CommitChange) row.getValue()).getNamedState();
        Lane lane = this.settings.getLane();
        if (lane != null && state != null && this.settings.getOptions().isEnabled()) {
            // Any scope other than NONE wins over the target check, so a blocked change gets the
            // state color even when the lane has a target.
            boolean isBlocked = state.getState() != StatusScope.NONE;
            if (isBlocked) {
                return this.colors.getStateColor();
            } else if (lane.getTarget() == null) {
                return this.colors.getNoTargetColor();
            } else {
                return this.colors.getTargetColor();
            }
        } else {
            return super.getColor(row, forText, first);
        }
    }
}
