/*
 * Declares the boolean setting, on by default and applied without restart, that lets
 * GitTransportInjector put its own proxy into the Git process environment.
 */
package com.miratra.norterex.transport.askpass;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ConfigureForGitInjector extends @QPropDescB(
  key = "proxy.configureForGit",
  def = true,
  needsRestart = false,
  desc = "If `true` and no proxy is configured in `.git\\/config` or `~\\/.gitconfig`, then environment " +
    "variables are set according to the configured NorteRex proxy for the Git invocation."
) BooleanProperty {
}
