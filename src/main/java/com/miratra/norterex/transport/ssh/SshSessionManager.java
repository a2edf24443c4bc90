/*
 * Serves connections whose command is "ssh". takeConnection reads a line-based header,
 * startSession looks up the session registered under the given id and spawns a daemon thread, and
 * relay connects with that session's client, runs the command and sends its output back over the
 * channel as frames. attachSession and detachSession maintain the id-to-session map under the
 * instance lock, which the lookup also takes. Whatever happens, relay ends with an exit frame,
 * cancels the session and closes the channel.
 */
package com.miratra.norterex.transport.ssh;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.HostKeyVerifierDialog;
import norterex.ListenerHub;
import norterex.SocketIO;
import norterex.Streams;
import norterex.UiContext;
import norterex.UiRunner;

/**
 * Takes the connections of the ssh program (see {@link SgSshMain}): opens the SSH connection of the session that the
 * Git command was started with, runs the command and relays its streams.
 */
public final class SshSessionManager implements SshSessionHandler, ListenerHub.Listener {

  /** The sessions are looked up by the application's one server. */
  public static final SshSessionManager APPLICATION = new SshSessionManager();
  private static final Path SSH_DIR = Path.of(System.getProperty("user.home"), ".ssh");

  /**
   * Guarded by this. Holds at most one session per id; a second attach with the same id replaces
   * the first.
   */
  private final Map<Long, SshSession> sessions = new HashMap<>();

  @Override
  public boolean handle(@NotNull String command, @NotNull List<String> arguments) {
    return false;
  }

  /**
   * Reads what follows "ssh": host, port, user, command, the number of environment variables, each as "name = value",
   * and the session id; then git's input follows.
   */
  @Override
  public boolean takeConnection(@NotNull String command, @NotNull InputStream in, @NotNull SocketChannel channel) throws IOException {
    if (!command.equals("ssh")) {
      return false;
    }
    final String host = readLine(in);
    final String port = readLine(in);
    final String user = readLine(in);
    final String sshCommand = readLine(in);
    final Map<String, String> env = new HashMap<>();
    // The count line comes first. With "2", the next two lines are read, and "GIT_PROTOCOL =
    // version=2" gives key GIT_PROTOCOL and value version=2, split at the first " = ". A line
    // without that separator makes indexOf return -1 and substring throw.
    for (int i = Integer.parseInt(readLine(in)); i > 0; i--) {
      final String entry = readLine(in);
      final int index = entry.indexOf(" = ");
      env.put(entry.substring(0, index), entry.substring(index + 3));
    }
    // The header lines are already consumed from in, so the rest of the stream is git's input for
    // the remote command.
    startSession(Long.parseLong(readLine(in)), host, Integer.parseInt(port), user, sshCommand, env, in, channel);
    return true;
  }

  @Override
  public synchronized void attachSession(long uid, @NotNull SshSession session) {
    sessions.put(uid, session);
  }

  @Override
  public synchronized void detachSession(@NotNull SshSession session) {
    // values().remove drops a single entry whose value equals the session, so the caller need not
    // know its id.
    sessions.values().remove(session);
  }

  @Override
  public void startSession(long uid, @NotNull String remoteHost, int remotePort, @NotNull String remoteUser, @NotNull String command, @NotNull Map env,
                           @NotNull InputStream is, @NotNull SocketChannel channel) {
    final SshSession session;
    synchronized (this) {
      // Yields null when no session was attached under uid; relay then reports that to git instead
      // of this method failing.
      session = sessions.get(uid);
    }
    final Thread thread = new Thread(() -> relay(session, remoteHost, remotePort, remoteUser, command, env, is, channel), "ssh " + remoteHost);
    thread.setDaemon(true);
    thread.start();
  }

  private static void relay(@Nullable SshSession session, String host, int port, String user, String command, Map<String, String> env, InputStream in, SocketChannel channel) {
    final Frames frames = new Frames(Channels.newOutputStream(channel));
    // Stays 255 unless the remote command reports a status.
    int exitCode = 255;
    try {
      if (session == null) {
        throw new IOException("No SSH session for this Git command.");
      }
      // hosts not known to the user's ssh are added to its known hosts once the user accepts their key
      final UiContext uiContext = session.uiContext;
      session.client.addHostKeyVerifier(new OpenSSHKnownHosts(SSH_DIR.resolve("known_hosts").toFile()) {
        @Override
        protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
          // For an unknown key, the entry is written to known_hosts only after the dialog accepts;
          // declining returns false and the connection fails.
          if (!accept(host, port, key, true, uiContext)) {
            return false;
          }
          try {
            final HostEntry entry = new HostEntry(null, hostname, KeyType.fromKey(key), key);
            entries().add(entry);
            // Creates the .ssh directory if needed before write appends the entry. A failure is
            // logged, but the key still counts as accepted for this connection.
            Files.createDirectories(SSH_DIR);
            write(entry);
          } catch (IOException e) {
            SshSupport.LOGGER.error("could not add " + hostname + " to the known hosts", e);
          }
          return true;
        }

        @Override
        protected boolean hostKeyChangedAction(String hostname, PublicKey key) {
          // A changed key is shown to the user but always rejected; the dialog's answer is
          // ignored.
          accept(host, port, key, false, uiContext);
          return false;
        }
      });
      session.client.connect(host, port);
      createLogin().login(user, session.client);
      try (Session ssh = session.client.startSession()) {
        for (Map.Entry<String, String> entry : env.entrySet()) {
          try {
            ssh.setEnvVar(entry.getKey(), entry.getValue());
          } catch (ConnectionException e) {
            // like ssh, go on without a variable the server does not accept (e.g. GIT_PROTOCOL)
            SshSupport.LOGGER.debug("server refused " + entry.getKey(), e);
          }
        }
        final Session.Command remote = ssh.exec(command);
        // Git's input is pumped to the remote stdin on its own daemon thread, and stdin is closed
        // once the copy returns.
        final Thread input = new Thread(() -> {
          try (OutputStream stdin = remote.getOutputStream()) {
            SocketIO.copy(in, stdin);
          } catch (IOException e) {
            SshSupport.LOGGER.debug("input of the SSH command ended", e);
          }
        }, "git-to-ssh");
        input.setDaemon(true);
        input.start();
        // stderr is copied on a second thread while stdout is copied here, so neither stream can
        // fill up and block the other.
        final Thread errors = new Thread(() -> frames.copy(remote.getErrorStream(), NorteRexToGitRelay.STDERR), "ssh-stderr");
        errors.start();
        frames.copy(remote.getInputStream(), NorteRexToGitRelay.STDOUT);
        // Waits for stderr to drain and for the command to finish before reading the exit status;
        // the input thread is not joined.
        errors.join();
        remote.join();
        exitCode = remote.getExitStatus() != null ? remote.getExitStatus() : 255;
      }
    } catch (Exception e) {
      SshSupport.LOGGER.error("SSH connection to " + host + " failed", e);
      // The exception message reaches git as a stderr frame, for example "fatal: No SSH session
      // for this Git command." when no session was attached.
      final byte[] message = ("fatal: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
      frames.write(NorteRexToGitRelay.STDERR, message, message.length);
    } finally {
      // The exit frame is sent last so the reading side returns with a code; cancel then
      // disconnects the client.
      frames.exit(exitCode);
      if (session != null) {
        session.cancel();
      }
      Streams.closeQuietly(channel);
    }
  }

  /** Asks in the host key dialog whether the key of the server is accepted; without a window it is not. */
  private static boolean accept(String host, int port, PublicKey key, boolean newKey, @Nullable UiContext uiContext) {
    if (uiContext == null) {
      return false;
    }
    final String fingerprint = SecurityUtils.getFingerprint(key);
    final String keyType = KeyType.fromKey(key).toString();
    // Only a dialog result of 2 accepts the key; any other value rejects it.
    return UiRunner.callOnUi(() -> HostKeyVerifierDialog.createDialogForPort(host, port, keyType, fingerprint, newKey, uiContext).open()) == 2;
  }

  /**
   * Logs in with the user's default private key.
   */
  @NotNull
  private static SshLogin createLogin() throws IOException {
    // Tries id_ed25519 before id_rsa and uses the first one that is a regular file.
    for (String name : List.of("id_ed25519", "id_rsa")) {
      if (Files.isRegularFile(SSH_DIR.resolve(name))) {
        return new SshLogin(SSH_DIR.resolve(name), "", null);
      }
    }
    throw new IOException("No private key found in " + SSH_DIR + ".");
  }

  @NotNull
  private static String readLine(@NotNull InputStream in) throws IOException {
    final ByteArrayOutputStream line = new ByteArrayOutputStream();
    // Reads bytes up to, but not including, '\n' and decodes them as UTF-8. A carriage return is
    // kept, and the end of the stream before a newline throws.
    for (int b = in.read(); b != '\n'; b = in.read()) {
      if (b < 0) {
        throw new IOException("incomplete SSH request");
      }
      line.write(b);
    }
    return line.toString(StandardCharsets.UTF_8);
  }

  /**
   * Writes blocks of output and the exit code as {@link NorteRexToGitRelay} reads them.
   */
  private static final class Frames {
    private final DataOutputStream out;

    Frames(OutputStream out) {
      this.out = new DataOutputStream(out);
    }

    /**
     * Sends each chunk read as one frame of its type: 300 bytes read give a type byte, the int 300
     * and the 300 bytes. An IOException ends the copy quietly.
     */
    void copy(InputStream in, int type) {
      final byte[] buffer = new byte[8192];
      try {
        for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
          write(type, buffer, count);
        }
      } catch (IOException e) {
        SshSupport.LOGGER.debug("output of the SSH command ended", e);
      }
    }

    /**
     * Synchronized so frames from the stderr thread, the stdout loop and the exit frame never
     * interleave. Write errors are only logged, so on a closed channel later frames are lost
     * without stopping the copy loop.
     */
    synchronized void write(int type, byte[] data, int count) {
      try {
        out.write(type);
        out.writeInt(count);
        out.write(data, 0, count);
        out.flush();
      } catch (IOException e) {
        SshSupport.LOGGER.debug("could not pass output to git", e);
      }
    }

    synchronized void exit(int code) {
      try {
        out.write(NorteRexToGitRelay.EXIT);
        out.writeInt(code);
        out.flush();
      } catch (IOException e) {
        SshSupport.LOGGER.debug("could not pass the exit code to git", e);
      }
    }
  }
}
