/*
 * Three switches are read once from JVM system properties when the class loads, so changing them
 * needs a restart; the fourth is a boolean setting declared by annotation.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Switches for features that are not yet (or no longer) on for everyone.
 */
public final class FeatureFlags {
    /**
     * Boolean.getBoolean gives true only when the property is set to "true", ignoring case; unset
     * means off.
     */
    public static final boolean first = Boolean.getBoolean("norterex.feature.first");
    public static final boolean second = Boolean.getBoolean("norterex.feature.second");
    /**
     * Inverted: on unless norterex.feature.noWindowListener is set to true.
     */
    public static final boolean windowListenerEnabled = !Boolean.getBoolean("norterex.feature.noWindowListener");

    public static final BooleanProp SCAN_COLLECTED_ROOTS = new ScanCollectedRootsProp();

    private FeatureFlags() {
    }

    static final class ScanCollectedRootsProp extends @QPropDescB(key = "scan.collectedRoots", def = true, needsRestart = false, desc = "If set to `true`, the roots collected while scanning are scanned too.") BooleanProp {
    }
}
