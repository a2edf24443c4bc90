/*
 * Declares an experimental boolean property, off by default and applied without a restart, that
 * allows deprecated hosting providers to be configured.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class AllowDeprecatedSetting
        extends com.miratra.q.core.prop.@QPropDescB(
                key = "hostingProvider.allowToAddDeprecated",
                def = false,
                needsRestart = false,
                experimental = true,
                desc = "Specifies whether even deprecated hosting providers can be configured."
        ) BooleanProperty {
}
