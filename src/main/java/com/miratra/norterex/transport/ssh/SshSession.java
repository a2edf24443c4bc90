/*
 * Holds the settings, session info, optional UI context and one SSH client for a single session.
 * SshSessionManager registers it by id, reads uiContext and client while relaying, and calls
 * cancel when the relay ends, which disconnects the client.
 */
package com.miratra.norterex.transport.ssh;

import java.io.IOException;

import net.schmizz.sshj.SSHClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.SessionInfo;
import norterex.SessionSettings;
import norterex.UiContext;

/**
 * The SSH connection that NorteRex makes for one Git command.
 */
public final class SshSession {

  final SessionSettings settings;
  final SessionInfo sessionInfo;
  @Nullable
  final UiContext uiContext;
  final SSHClient client = new SSHClient();

  SshSession(@NotNull final SessionSettings settings, @NotNull final SessionInfo sessionInfo, @Nullable final UiContext uiContext) {
    this.settings = settings;
    this.sessionInfo = sessionInfo;
    this.uiContext = uiContext;
  }

  public boolean isConnected() {
    return client.isConnected();
  }

  public void cancel() {
    SshLogs.log("cancelling SSH session");
    try {
      // A failure to disconnect is only logged at debug level, so cancel never throws from the
      // finally block that calls it.
      client.disconnect();
    }
    catch (IOException e) {
      SshSupport.LOGGER.debug("could not disconnect", e);
    }
  }
}
