package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The icon of a view together with the view and its position among the views.
 */
public final class ViewIcon<V> {
    private final int position;
    private final V view;
    private final Image image;

    public ViewIcon(int position, @NotNull V view, @NotNull Image image) {
        this.position = position;
        this.view = view;
        this.image = image;
    }
}
