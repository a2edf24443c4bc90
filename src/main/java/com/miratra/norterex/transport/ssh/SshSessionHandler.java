/*
 * Callback contract for SSH session handling. Sessions are attached under a numeric id and
 * released with detachSession. startSession receives, for a given id, the parsed host, port, user,
 * command and env along with the connection's input stream and channel.
 */
package com.miratra.norterex.transport.ssh;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface SshSessionHandler {
  void startSession(final long uid, @NotNull final String remoteHost, final int remotePort, @NotNull final String remoteUser, @NotNull final String command, @NotNull final Map env,
                    @NotNull final InputStream is, @NotNull final SocketChannel channel);

  void attachSession(final long uid, @NotNull final SshSession session);

  void detachSession(@NotNull final SshSession session);
}
