/*
 * Boolean setting, default true and applied without restart; when it is off, no Bitbucket cloud
 * entry matches any repository location.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class BitbucketTokenAuthProperty
		extends @QPropDescB(key = "bitbucket.useTokenForRepositoryAuthentication", def = true, needsRestart = false, desc = "For Bitbucket, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password.") BooleanProperty {
}
