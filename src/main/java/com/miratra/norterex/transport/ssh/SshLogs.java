package com.miratra.norterex.transport.ssh;

import java.io.PrintStream;

import org.jetbrains.annotations.Nullable;

/**
 * Where the SSH connections log their protocol, if connection logging is on.
 */
public final class SshLogs {

  private static volatile PrintStream logStream;

  private SshLogs() {
  }

  public static void setLogStream(@Nullable final PrintStream stream) {
    logStream = stream;
  }

  static void log(final String message) {
    final PrintStream stream = logStream;
    if (stream != null) {
      stream.println(message);
      stream.flush();
    }
  }
}
