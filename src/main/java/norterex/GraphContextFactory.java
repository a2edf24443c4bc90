/*
 * Builds a GraphContext on the default graph style. Its ref colours come from the given renderer,
 * and its signed-commit colour depends on the signature-status flag.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates what the commit graph is drawn with from the renderer of its refs.
 */
public final class GraphContextFactory {
    private GraphContextFactory() {
    }

    @NotNull
    public static GraphContext create(@NotNull GraphRefRenderer renderer, boolean signatureStatus, @NotNull ColorTheme theme) {
        return new DefaultGraphStyle(theme) {
            @Nullable
            @Override
            protected Color refColor(@NotNull RefLabelInfo ref) {
                // The label's name is wrapped as a Branch. Per the renderer's contract, a null
                // result leaves the ref in its lane colour.
                return renderer.colorOf(Branch.of(ref.getName()));
            }

            @NotNull
            @Override
            public Color getSignedColor() {
                // With signature status off, signed commits take the default colour and look like
                // any other commit.
                return signatureStatus ? super.getSignedColor() : getDefaultColor();
            }
        };
    }
}
