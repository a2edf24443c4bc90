/*
 * String setting github.encoding.write, default UTF-8, naming the character encoding for writes to
 * the GitHub REST API.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(
key = "github.encoding.write",
def = "UTF-8",
desc = "Encoding to be used for writing to GitHub REST API"
)
class GitHubWriteEncodingProp extends StringProperty {
}
