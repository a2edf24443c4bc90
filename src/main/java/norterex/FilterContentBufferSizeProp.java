/*
 * Declares the live-changeable setting that sizes the buffer used to cache filtered content, with
 * a default and minimum of 1024000.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.SettingsProvider;

class FilterContentBufferSizeProp extends @QPropDescI(
        key = "core.cat.filterContentBufferSize",
        def = 1024000,
        min = 1024000,
        needsRestart = false,
        desc = "The maximum file content size which will be buffered in memory to avoid possibly expensive git filter rereads."
) SettingsProvider {
}
