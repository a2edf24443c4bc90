/*
 * Boolean setting, default true and applied without restart, that gates whether GitHub entries
 * without an account path can match repositories.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class GitHubCloudTokenAuthProperty
		extends @QPropDescB(key = "github.cloud.useTokenForRepositoryAuthentication", def = true, needsRestart = false, desc = "For GitHub, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password.") BooleanProperty {
}
