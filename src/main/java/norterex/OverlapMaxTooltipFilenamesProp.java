/*
 * Integer setting, default 50 and at most 1000, limiting filenames shown in overlap tooltips.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class OverlapMaxTooltipFilenamesProp extends @QPropDescI(
    key = "log.graph.overlap.maxTooltipFilenames",
    def = 50,
    max = 1000,
    needsRestart = false,
    desc = "The maximum number of filenames to display in the overlap tooltips"
) SettingsProvider {
}
