/*
 * Boolean setting, default true and applied without restart, that gates whether GitLab entries
 * with a URL, the self-managed ones, can match repositories.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class GitLabSelfManagedTokenAuthProperty
		extends @QPropDescB(key = "gitlab.selfManaged.useTokenForRepositoryAuthentication", def = true, needsRestart = false, desc = "For GitLab self-managed (on-premise), use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password.") BooleanProperty {
}
