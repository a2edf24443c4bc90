/*
 * Holds switches of the log graph as static BooleanProperty instances shared by every user of the
 * class. The compact-refs and skip-left-refs properties are declared by nested classes. Each one's
 * QPropDescB annotation gives its key and description, a default of false, and no restart needed
 * after a change.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Switches of the graph and refs columns of the log.
 */
final class LogGraphSettings {
    static final BooleanProperty compactRefs = new CompactRefsProp();
    static final BooleanProperty skipLeftRefs = new SkipLeftRefsProp();
    static final BooleanProperty skipPreparingText = new SkipPreparingTextProperty();
    static final BooleanProperty skipDrawingGraph = new SkipDrawingGraphProperty();

    private LogGraphSettings() {
    }

    static final class CompactRefsProp extends @QPropDescB(key = "log.graph.compactRefs", def = false, needsRestart = false, desc = "If set to `true`, the refs column shows the refs in a compact form.") BooleanProperty {
    }

    static final class SkipLeftRefsProp extends @QPropDescB(key = "log.graph.skipLeftRefs", def = false, needsRestart = false, desc = "If set to `true`, refs are not drawn left of the graph.") BooleanProperty {
    }
}
