/*
 * Describes a fixed-size icon source with an enabled and a disabled variant, and turns its enabled
 * icon into an SWT image. The factory wraps a cell layout so that both states share one icon.
 * getImage renders on the first request and caches the result per source in a weak map guarded by
 * the map's own lock. An image therefore lives as long as its source is reachable, and it is
 * rendered again only after it has been disposed.
 */
package norterex;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A source of icons for the enabled and the disabled state, all of the same size.
 */
public interface Nameable {
    int getWidth();

    int getHeight();

    Icon getIcon(boolean enabled);

    default Icon getIcon() {
        return getIcon(true);
    }

    /** The cell content as icon source that looks the same when disabled. */
    @NotNull
    static Nameable of(@NotNull CellLayout layout) {
        // Width, height and drawing all ask the layout again on each call instead of keeping its
        // values.
        final Icon icon = new Icon() {
            @Override
            public int getWidth() {
                return layout.getWidth();
            }

            @Override
            public int getHeight() {
                return layout.getHeight();
            }

            @Override
            public void draw(int x, int y, int clipHeight, @NotNull GC gc) {
                layout.draw(x, y, clipHeight, gc);
            }
        };
        return new Nameable() {
            @Override
            public int getWidth() {
                return icon.getWidth();
            }

            @Override
            public int getHeight() {
                return icon.getHeight();
            }

            @Override
            public Icon getIcon(boolean enabled) {
                return icon;
            }
        };
    }

    /** The enabled icon as image, rendered once per source. */
    @NotNull
    default Image getImage() {
        synchronized (Rendered.IMAGES) {
            final Image cached = Rendered.IMAGES.get(this);
            if (cached != null && !cached.isDisposed()) {
                return cached;
            }

            // A 32-bit direct palette with red, green and blue masks; the alpha channel is kept
            // separately below.
            final ImageData data = new ImageData(getWidth(), getHeight(), 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            // A zeroed alpha array makes every pixel start fully transparent, so only what the
            // icon draws becomes visible.
            data.alphaData = new byte[getWidth() * getHeight()];
            final Image image = new Image(Display.getDefault(), data);
            final GC gc = new GC(image);
            try {
                // The clip height is the full icon height, so nothing drawn is cut off vertically.
                getIcon(true).draw(0, 0, getHeight(), gc);
            } finally {
                gc.dispose();
            }
            Rendered.IMAGES.put(this, image);
            return image;
        }
    }

    @NotNull
    default Image icon() {
        return getImage();
    }

    final class Rendered {
        private static final Map<Nameable, Image> IMAGES = new WeakHashMap<>();

        private Rendered() {
        }
    }
}
