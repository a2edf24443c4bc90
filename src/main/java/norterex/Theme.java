package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The icons of the current theme that the views use for states and options.
 */
public final class Theme {
    private Theme() {
    }

    /** The icon of an idle status. */
    @NotNull
    public static CellLayout defaultIcon() {
        return icon("status-idle");
    }

    @NotNull
    public static CellLayout loadingIcon() {
        return icon("status-loading");
    }

    /** The icon of the step that runs now. */
    @NotNull
    public static CellLayout getActiveIcon() {
        return icon("status-active");
    }

    @NotNull
    public static CellLayout getStatusIcon() {
        return icon("status-info");
    }

    /** An icon of the standard size, to check the sizes of the other icons against. */
    @NotNull
    public static CellLayout getReferenceIcon() {
        return icon("output-success");
    }

    @NotNull
    public static Image getWarningImage() {
        return image("output-warning");
    }

    /** The icon of the AI actions. */
    @NotNull
    public static Image current() {
        return image("ai-generate");
    }

    @NotNull
    public static Action getOptionsIcon() {
        final Nameable source = Nameable.of(icon("options"));
        return new Action() {
            @Override
            public int getWidth() {
                return source.getWidth();
            }

            @Override
            public int getHeight() {
                return source.getHeight();
            }

            @Override
            public Icon getIcon(boolean enabled) {
                return source.getIcon(enabled);
            }
        };
    }

    @NotNull
    private static CellLayout icon(@NotNull String name) {
        return new IconImpl(image(name));
    }

    @NotNull
    private static Image image(@NotNull String name) {
        return UiThread.getInstance().loadImage("/images/norterex/" + name, true);
    }
}
