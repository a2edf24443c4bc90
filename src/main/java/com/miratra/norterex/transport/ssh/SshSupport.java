/*
 * Holds the logger shared by SshSession and SshSessionManager, and a factory that logs and builds
 * an SshSession. The private constructor keeps the class from being instantiated.
 */
package com.miratra.norterex.transport.ssh;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Logger;
import norterex.LoggerFactory;
import norterex.SessionInfo;
import norterex.SessionSettings;
import norterex.UiContext;

final class SshSupport {

  static final Logger LOGGER = LoggerFactory.getLogger("norterex.ssh");

  private SshSupport() {
  }

  @NotNull
  static SshSession createSession(@NotNull final SessionSettings settings, @NotNull final SessionInfo sessionInfo, @Nullable final UiContext uiContext) {
    LOGGER.debug("creating SSH session");
    return new SshSession(settings, sessionInfo, uiContext);
  }
}
