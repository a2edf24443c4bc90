/*
 * Boolean setting, on by default and effective without a restart, that shows or hides the Discard
 * to Stash button. It also answers to an alternate key.
 */
package norterex;

import com.miratra.q.core.prop.QPropB;
import com.miratra.q.core.prop.QPropDescB;

class ShowStashOptionProp extends @QPropDescB(key = "discard.showStashOption", alternates = "discard.safeDefault", def = true, needsRestart = false, desc = "If this option is set to `true` and saving stashes is possible (no conflict files), 'Discard to Stash' will be shown. Set to `false` to hide this button.") QPropB {
}
