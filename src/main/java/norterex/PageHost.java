package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The wizard that shows a page: the editors of its pages are checked before it goes on.
 */
public interface PageHost {
    @NotNull
    PreferencePage getPreferencePage();
}
