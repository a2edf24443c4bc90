package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Option to enable/disable the 'Clean Working Tree' action.
 */
class CleanWorkingTreeActionOption
    extends com.miratra.q.core.prop.@QPropDescB(key = "standard.actions.advanced.clean", def = false, desc = "Set this option to `true` to activate 'Clean Working Tree'.") BooleanProperty {

}
