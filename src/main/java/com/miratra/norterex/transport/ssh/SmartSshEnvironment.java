/*
 * Per-command Git environment that routes Git's SSH through the application's smartssh script and
 * ties it to an in-app SSH session. The constructor creates the session and attaches it to the
 * handler under this extension's id before any Git process is started. fillSessionEnvironment
 * hands an id to the script through norterex_intern_sshId. handleFinished detaches the session,
 * and the wrapped cancel token cancels it.
 */
package com.miratra.norterex.transport.ssh;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.UiContext;
import norterex.CancelToken;
import norterex.LicenseInfo;
import norterex.SessionInfo;
import norterex.SessionSettings;
import norterex.ScriptEnvironmentExtension;
import norterex.GitCommandState;

/**
 * Environment-extension that makes Git use NorteRex's SSH script and
 * links the call to an SSH session by its id.
 */
public final class SmartSshEnvironment extends ScriptEnvironmentExtension {

  private final LicenseInfo context;
  private final SshSessionHandler handler;
  final SshSession sshSession;

  public SmartSshEnvironment(@NotNull final LicenseInfo context, @NotNull final SshSessionHandler handler, @NotNull final SessionInfo sessionInfo, @NotNull final SessionSettings settings,
                             @Nullable final UiContext uiContext) {
    super();

    this.context = context;
    this.handler = handler;
    this.sshSession = SshSupport.createSession(settings, sessionInfo, uiContext);

    // prepare for incoming connect from SSH client
    handler.attachSession(getId(), sshSession);
  }

  @Override
  protected void fillSessionEnvironment(String sshId, @NotNull final Map map) {
    ScriptEnvironmentExtension.putCommonEnvironment(context, map);

    map.put("GIT_SSH", ScriptEnvironmentExtension.getScriptPath("smartssh"));
    // The ssh variant makes Git pass OpenSSH-style options such as -p and -o, which is the form
    // SshArguments parses.
    map.put("GIT_SSH_VARIANT", "ssh");
    map.put("norterex_intern_sshId", sshId);
  }

  @Override
  public void fillConfig(@NotNull final Map map) {
  }

  @Override
  @NotNull
  public CancelToken wrapCancelToken(@NotNull final CancelToken token) {
    // Wrapping lets a cancel seen on the token also cancel this extension's SSH session.
    return new SmartSshWrapper(this, token);
  }

  @Override
  public boolean isInUse() {
    // Counts as in use only while the session reports a live connection.
    return sshSession.isConnected();
  }

  @Override
  protected void handleFinished(@NotNull final GitCommandState state) {
    handler.detachSession(sshSession);
  }

}
