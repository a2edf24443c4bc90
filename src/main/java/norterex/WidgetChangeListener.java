package norterex;

import java.util.List;

/**
 * Is told when one of the editors it listens to changes.
 */
public interface WidgetChangeListener {
    /** {@code initial} for the first call when listening starts, with all editors; later calls get the editors that changed. */
    void onChanged(boolean initial, List changes);

    /** Whether the initial call may be left out. */
    boolean canSkip();
}
