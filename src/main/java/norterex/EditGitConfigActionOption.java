package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Option to enable or disable the Edit Git Config action.
 */
class EditGitConfigActionOption
    extends com.miratra.q.core.prop.@QPropDescB(key = "standard.actions.advanced.editConfig", def = true, desc = "Set this option to `true` to activate 'Edit Git Config'.") BooleanProperty {
}
