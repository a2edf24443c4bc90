/*
 * Boolean setting, true by default, that WtIndexController reads once into SUPPORTED to allow
 * working tree and Index support.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class WorkingTreeSetting extends @QPropDescB(
    key = "log.wt",
    def = true,
    alternates = "log.workingTreeState",
    desc = "Set to `false` to disable working tree and Index functionality in the Log." ) BooleanProperty
{
}
