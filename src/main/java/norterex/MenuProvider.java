/*
 * Holds a filler and the hide-disabled flag, and on each fill wraps the given menu in a new
 * MenuBuilder for the filler, so builder state such as a pending separator starts fresh.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Fills a pop-up menu through a {@link MenuBuilder}.
 */
final class MenuProvider {
    private final boolean hideDisabled;
    @NotNull
    private final Consumer<MenuBuilder> filler;

    MenuProvider(boolean hideDisabled, @NotNull Consumer<MenuBuilder> filler) {
        this.hideDisabled = hideDisabled;
        this.filler = filler;
    }

    void fill(@NotNull Menu menu) {
        filler.accept(new MenuBuilder(hideDisabled, menu));
    }
}
