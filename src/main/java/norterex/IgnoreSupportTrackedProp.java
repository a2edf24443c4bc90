/*
 * Boolean preference with key ignore.supportTrackedDir, default false and no restart needed, which
 * IgnoreCommand.isApplicable reads to let tracked holders be ignored.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class IgnoreSupportTrackedProp
        extends com.miratra.q.core.prop.@QPropDescB(key = "ignore.supportTrackedDir", def = false, needsRestart = false, desc = "This option defines whether it is possible to use the Ignore command to ignore tracked directories.") BooleanProperty {
}
