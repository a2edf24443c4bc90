/*
 * Parses the argument list Git passes to an ssh-style program into host, remote command, optional
 * port and SendEnv variable names. Recognized options are removed from a working copy of the list,
 * so the index advances only past arguments that are kept. What remains is the host followed by
 * command words, which are joined with single spaces. Malformed input yields null.
 */
package com.miratra.norterex.transport.ssh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public final class SshArguments {

  public final String command;
  public final String host;
  public final String port;
  public final Map sendEnv;

  @Nullable
  public static SshArguments parse(final String[] args, final Consumer logConsumer) {

    String port = null;
    final Map sendEnv = new HashMap<>();

    final List<String> argList = new ArrayList<>(Arrays.asList(args));
    int windex = 0;
    while (windex < argList.size()) {
      final String arg = argList.get(windex);
      if ("-p".equals(arg)) {
        // A -p or -o as the last argument has no value, so parsing fails.
        if (windex >= argList.size() - 1) {
          return null;
        }
        port = argList.get(windex + 1);
        argList.remove(windex);
        argList.remove(windex);
        continue;
      }
      if ("-o".equals(arg)) {
        if (windex >= argList.size() - 1) {
          return null;
        }

        final String opt = argList.get(windex + 1);
        // Only -o SendEnv=NAME is accepted. Any other separate -o option, e.g. -o BatchMode=yes,
        // makes the whole parse return null, as does an empty "SendEnv=".
        if (opt.length() > "SendEnv=".length() && opt.startsWith("SendEnv=")) {
          final String s = opt.substring("SendEnv=".length());
          if (s.contains(" = ")) {
            logConsumer.accept("Env-vars with = inside are not supported yet");
          }
          else {
            // Names are stored with a null value; SgSshMain later fills them from its own
            // environment.
            sendEnv.put(s, null);
          }
          argList.remove(windex);
          argList.remove(windex);
          continue;
        }
        else {
          return null;
        }
      }
      // Drops joined forms such as -oPort=2222 and any word containing "=".
      if (arg.startsWith("-o") || arg.contains("=")) {
        argList.remove(windex);
        continue;
      }

      // Ends option scanning; "--" itself is removed and later arguments are kept unchanged.
      if ("--".equals(arg)) {
        argList.remove(windex);
        break;
      }

      windex++;
    }

    // A host and at least one command word are needed. For example
    // ["-p","2222","git@h","git-upload-pack","'r.git'"] gives port "2222", host "git@h" and
    // command "git-upload-pack 'r.git'".
    if (argList.size() < 2) {
      return null;
    }

    final String host = argList.getFirst();
    final StringBuilder cmd = new StringBuilder();
    for (int i = 1; i < argList.size(); i++) {
      final String arg = argList.get(i);
      if (cmd.length() > 0) {
        cmd.append(" ");
      }
      cmd.append(arg);
    }

    return new SshArguments(cmd.toString(), host, port, sendEnv);
  }

  private SshArguments(final String command, final String host, @Nullable String port, final Map sendEnv) {
    this.command = command;
    this.host = host;
    this.port = port;
    this.sendEnv = sendEnv;
  }
}
