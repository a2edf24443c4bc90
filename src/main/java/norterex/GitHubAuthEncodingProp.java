/*
 * String setting github.encoding.auth, default UTF-8, naming the character encoding for GitHub
 * REST API authentication.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(
	key = "github.encoding.auth",
	def = "UTF-8",
	desc = "Encoding to be used for authenticating to GitHub REST API"
)
class GitHubAuthEncodingProp extends StringProperty {
}
