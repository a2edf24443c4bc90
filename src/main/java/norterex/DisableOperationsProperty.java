/*
 * Declares the boolean setting, off by default and applied without restart, that ModifiableCommits
 * reads to decide how unmodifiable selections are handled.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class DisableOperationsProperty extends @QPropDescB(key = "history.disableOperationsForUnmodifiableCommits",
    def = false,
    needsRestart = false,
    desc = "Set this option to `true` to have inapplicable History-related " +
        "operations showing up as disabled menu entries immediately, instead of showing an info-dialog.") BooleanProperty {}
