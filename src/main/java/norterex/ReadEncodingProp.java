/*
 * Low-level string property "github.encoding.read", defaulting to UTF-8, which GitHubConnection
 * reads once for its read charset.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class ReadEncodingProp
        extends com.miratra.q.core.prop.@QPropDescS(key = "github.encoding.read", def = "UTF-8", desc = "Encoding to be used for reading from GitHub REST API") StringProp {
}
