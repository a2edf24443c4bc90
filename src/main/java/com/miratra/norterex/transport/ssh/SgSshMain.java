/*
 * Entry point of a helper process that Git runs in place of ssh. It parses and checks the
 * ssh-style arguments, then sends the connection request to the parent application over a local
 * socket on the port from getPort(). The request is a fixed sequence of lines: the word ssh, host,
 * port, user, command, an env-var count with that many "key = value" lines, and the id. Two daemon
 * threads then relay data both ways. The process exit code is whatever the NorteRex-to-git relay
 * puts in a shared one-element array, or 1 if it puts nothing there.
 */
package com.miratra.norterex.transport.ssh;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import norterex.LoggerFactory;
import norterex.Logger;
import norterex.StringUtil;
import norterex.Streams;
import norterex.LoggingInputStream;
import norterex.LoggingOutputStream;
import norterex.SocketIO;
import norterex.SubprocessMain;

public final class SgSshMain extends SubprocessMain {

  public static void main(String[] args) throws IOException {
    int port = getPort();
    long id = getLongProperty("norterex_intern_sshId");

    setProcessName("norterex-ssh");
    final Logger log = LoggerFactory.getLogger("norterex.ssh");
    try {
      InputStream in = System.in;
      OutputStream out = System.out;
      OutputStream err = System.err;

      // When a log directory is set, each standard stream is wrapped so its traffic is also copied
      // into its own new log file.
      Path logDir = getLogDirectory();
      try {
        if (logDir != null) {
          in = new LoggingInputStream(in, Files.newOutputStream(Streams.createLogFile("norterex-ssh-in.", ".log", logDir)));
          out = new LoggingOutputStream(out, Files.newOutputStream(Streams.createLogFile("norterex-ssh-out.", ".log", logDir)));
          err = new LoggingOutputStream(err, Files.newOutputStream(Streams.createLogFile("norterex-ssh-err.", ".log", logDir)));
        }

        // System.exit does not return, so the finally block below runs only if runSsh throws; on a
        // normal return the JVM exits without it.
        System.exit(runSsh(in, out, err, id, port, args, log));
      }
      finally {
        Streams.closeQuietly((Closeable) in);
        Streams.closeQuietly(out);
        Streams.closeQuietly(err);
      }
    }
    catch (Exception e) {
      // Any exception, including a failed socket connect inside runSsh, ends the process with
      // status -1.
      log.error(e);
      System.exit(-1);
    }
  }

  /**
   * Returns -1 for arguments it cannot use. Otherwise it returns the code left by the
   * NorteRex-to-git relay, or 1 if that relay left none.
   */
  private static int runSsh(InputStream in, OutputStream out, final OutputStream err, long id, int port, String[] args, final Logger log) throws IOException {
    log.info("got the following parameters (id=" + id + "):");
    for (String arg : args) {
      log.info(" " + arg);
    }

    final SshArguments arguments = SshArguments.parse(args, (Consumer<String>) log::debug);
    if (arguments == null) {
      return reportError("The internal SSH client has been invoked with unexpected arguments.", err, args, log);
    }
    String remoteHost = arguments.host;
    String command = arguments.command;
    // Without a -p option the port is "22".
    String remotePort = arguments.port != null ? arguments.port : "22";

    try {
      // The port is parsed only to check it; the original string is what gets sent. A value such
      // as "-1" parses but is rejected, and no upper bound is checked.
      final int i = Integer.parseInt(remotePort);
      if (i < 0) {
        throw new NumberFormatException();
      }
    }
    catch (NumberFormatException e) {
      return reportError("The port-part of the URL '" + remotePort + "' can't be processed.", err, args, log);
    }

    int atIndex = remoteHost.lastIndexOf('@');
    // Catches an @ as the last character. For "git@" atIndex is 3 and length-2 is 2, so the host
    // would be empty; for "git@h" 3 > 3 is false and parsing goes on.
    if (atIndex >= 0 && atIndex > remoteHost.length() - 2) {
      return reportError("The host-part of the URL '" + remoteHost + "' can't be processed." +
                         " Seems like the hostname is missing?", err, args, log);
    }
    // With no @ the user line is sent empty.
    String remoteUser = atIndex >= 0 ? remoteHost.substring(0, atIndex) : "";
    remoteHost = atIndex >= 0 ? remoteHost.substring(atIndex + 1) : remoteHost;

    // A newline inside any field would shift every later line of the line-based request written
    // below.
    if (StringUtil.containsChar(remotePort, '\n') ||
        StringUtil.containsChar(remoteUser, '\n') ||
        StringUtil.containsChar(remoteHost, '\n')) {
      return reportError("The URL contains a \\n which is not allowed.", err, args, log);
    }


    if (StringUtil.containsChar(command, '\n')) {
      return reportError("The SSH command contains a \\n which is not allowed.", err, args, log);
    }
    // Single quotes are dropped from the user, e.g. o'neil becomes oneil.
    remoteUser = StringUtil.removeChar(remoteUser, '\'');

    final Map env = collectEnvVars(arguments, log);

    log.info("using port " + port + " to communicate with NorteRex");
    int code;

    final Socket socket = SocketIO.connect(port);
    try {
      // Closing a socket's output stream closes the socket too, so the socket is closed when this
      // block ends; the outer finally still closes it if getOutputStream throws.
      try (OutputStream osock = socket.getOutputStream()) {
        SocketIO.writeLine("ssh", osock);

        SocketIO.writeLine(remoteHost, osock);
        SocketIO.writeLine(remotePort, osock);
        SocketIO.writeLine(remoteUser, osock);
        SocketIO.writeLine(command, osock);
        // The count comes first so the receiver knows how many env lines follow before the id
        // line.
        SocketIO.writeLine(String.valueOf(env.size()), osock);
        for (Object o : env.entrySet()) {
          Map.Entry e = (Map.Entry) o;
          SocketIO.writeLine(e.getKey() + " = " + e.getValue(), osock);
        }

        SocketIO.writeLine(String.valueOf(id), osock);

        osock.flush();
        log.info("sent ssh connection information to NorteRex");

        // Slot handed to the NorteRex-to-git relay for the return code; it stays null if that
        // relay never sets it.
        Integer[] rcRef = new Integer[1];
        Thread sg2git;
        (sg2git = new NorteRexToGitRelay("NorteRex-to-git", socket, out, err, log, rcRef)).setDaemon(true);
        sg2git.start();

        Thread git2sg;
        (git2sg = new GitOutputRelay("git-to-NorteRex", in, osock, log, socket)).setDaemon(true);
        git2sg.start();

        log.info("waiting for NorteRex-to-git-thread to finish");
        try {
          // Only this relay is joined. The git-to-NorteRex thread is a daemon and does not delay
          // the exit.
          sg2git.join();
        }
        catch (InterruptedException e) {
          log.error(e);
        }
        code = rcRef[0] != null ? rcRef[0] : 1;
        log.info("return code: " + code);

      }
    }
    finally {
      try {
        socket.close();
      }
      catch (IOException e) {
        log.debug("could not close socket", e);
      }
    }

    return code;
  }

  @NotNull
  private static Map collectEnvVars(final SshArguments arguments, final Logger log) {
    final Map env = new HashMap<>();

    for (final Object o : arguments.sendEnv.entrySet()) {
      final Map.Entry e = (Map.Entry)o;
      final Object key = e.getKey();

      String value = (String) e.getValue();
      if (value == null) {
        value = System.getenv((String) key);
        if (value == null) {
          log.debug("Should send env-var " + key + ", but it's not set");
          continue;
        }
      }

      env.put(key, value);
    }

    return env;
  }

  /**
   * Logs the message, writes the received arguments joined by spaces and in quotes, plus the
   * message, to the error stream, and returns -1. The writer is flushed but not closed, so err
   * stays usable.
   */
  private static int reportError(final String message, OutputStream err, final String[] args, final Logger log) {
    log.error(message);
    final PrintWriter errWriter = new PrintWriter(new OutputStreamWriter(err));
    errWriter.print("The SSH parameters received from Git could not be processed: '");
    // True only before the first argument, so spaces go between arguments and never before the
    // first.
    boolean nowrite = true;
    for (String line : args) {
      if (!nowrite) {
        errWriter.print(" ");
      }
      errWriter.print(line);
      nowrite = false;
    }
    errWriter.print("'");
    errWriter.println();
    errWriter.println("Error message: " + message);
    errWriter.flush();
    return -1;
  }
}
