package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Configuration option to enable or disable the garbage collector action.
 */
class GarbageCollectorActionOption
    extends com.miratra.q.core.prop.@QPropDescB(key = "standard.actions.advanced.gc", def = true, desc = "Set this option to `true` to activate 'Garbage Collector' in the advanced mode.") BooleanProperty {
}
