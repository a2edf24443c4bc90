/*
 * Parses the options at the start of a credential helper command line into an immutable value.
 * SgCredentialsHelperMain uses it to tell the main instance which credential is meant, whether to
 * stay silent and which operation Git asked for.
 */
package com.miratra.norterex.transport.askpass;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class CredentialArgs {

  public static CredentialArgs parse(String[] argv) throws IOException {
    String operation = "unknown";
    long credentialId = 0;
    boolean silent = false;
    boolean logging = false;
    for (String arg : argv) {
      if (arg.equals("--credential")) {
        //does not have an argument, later arguments overwrite earlier arguments
        credentialId = 0;
      } else if (arg.startsWith("--credential=")) {
        try {
          // Skips the option name and its '=', so "--credential=42" gives 42; a non-numeric value
          // surfaces as an IOException.
          credentialId = Long.parseLong(arg.substring("--credential".length()+1));
        } catch (NumberFormatException error) {
          throw new IOException(error);
        }
      } else if (arg.equals("--silent")) {
        silent = true;
      } else if (arg.equals("--logging")) {
        logging = true;
      } else {
        // The first argument that is not a known option is the operation, and everything after it
        // is ignored: ["--credential=7", "--silent", "get"] gives operation get, id 7 and silent
        // true.
        operation = arg;
        break;
      }
    }
    return new CredentialArgs(operation, credentialId, silent, logging);
  }

  @NotNull final String operation;
  final long credentialId;
  final boolean silent;
  final boolean logging;

  public CredentialArgs(@NotNull String operation, long credentialId, boolean silent, boolean logging) {
    this.operation = operation;
    this.credentialId = credentialId;
    this.silent = silent;
    this.logging = logging;
  }

}
