/*
 * Declares the string setting that lists the OAuth scopes requested at authorization. Its default
 * is a comma-separated list, which GitHubOAuth splits and writes into the authorize URL.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringSettingsProvider;

class ScopesProp extends @QPropDescS(
    key = "github.oauth.scopes",
    def = "repo,user,workflow,gist,read:org",
    needsRestart = false,
    desc = "The scopes which NorteRex should request when "
        + "authorizing over OAuth. For details see:\n\n"
        + "https:\\/\\/developer.github.com\\/apps\\/building-oauth-apps\\"
        + "/understanding-scopes-for-oauth-apps\\/") StringSettingsProvider {
}
