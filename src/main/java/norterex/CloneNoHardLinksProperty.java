/*
 * Declares the boolean setting core.clone.noHardLinks, default false. CloneCommand reads it on
 * each clone to decide whether to pass --no-hardlinks, and a change needs no restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CloneNoHardLinksProperty extends @QPropDescB(
    key = "core.clone.noHardLinks",
    def = false,
    needsRestart = false,
    desc = "If you are encountering problems when cloning a local repository to" +
        "\\/from a mapped network drive, it may be necessary to add `--no-hardlinks` for `git clone`. To achieve that, set this option to `true`. Do not forget to reset the option, once you have cloned successfully." )
    BooleanProperty {
    /* empty */
}
