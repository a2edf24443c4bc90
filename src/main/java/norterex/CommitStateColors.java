/*
 * Looks up three commit colors in the theme under fixed keys, once at construction, and hands them
 * out unchanged.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of commits by their state: with local changes, without and with a target.
 */
public final class CommitStateColors {
    private final Color stateColor;
    private final Color noTargetColor;
    private final Color targetColor;

    /**
     * Each key is read only here, so the getters always return these same Color objects for the
     * life of the instance.
     */
    public CommitStateColors(@NotNull ColorTheme theme) {
        this.stateColor = theme.getColor("graph.commit.state");
        this.noTargetColor = theme.getColor("graph.commit.noTarget");
        this.targetColor = theme.getColor("graph.commit.target");
    }

    @NotNull
    public Color getStateColor() {
        return stateColor;
    }

    @NotNull
    public Color getNoTargetColor() {
        return noTargetColor;
    }

    @NotNull
    public Color getTargetColor() {
        return targetColor;
    }
}
