/*
 * Boolean setting, default true and applied without restart, that gates whether GitLab entries
 * without a URL can match repositories.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class GitLabCloudTokenAuthProperty
		extends @QPropDescB(key = "gitlab.cloud.useTokenForRepositoryAuthentication", def = true, needsRestart = false, desc = "For GitLab, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password.") BooleanProperty {
}
