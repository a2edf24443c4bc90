/*
 * Holds one set of SSH credentials, either a private key file with its passphrase or a password
 * alone, and authenticates an sshj client with them. With a key, the key is loaded and its public
 * part read first, so key problems surface as IOExceptions with readable messages. With a
 * password, password auth and keyboard-interactive auth are both offered, fed by the same password
 * finder.
 */
package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.nio.file.Path;

import lombok.SneakyThrows;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.AuthMethod;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.AuthPublickey;
import net.schmizz.sshj.userauth.method.PasswordResponseProvider;

import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.NioFiles;

final class SshLogin {

  private final Path keyFile;
  private final String passphrase;
  final String password;

  public SshLogin(@Nullable final Path keyFile, @Nullable final String passphrase, @Nullable final String password) {
    // Exactly one mode is allowed: a key file needs a non-null passphrase and no password, and no
    // key file needs a password and no passphrase.
    checkCredentials(keyFile, passphrase, password);

    this.keyFile = keyFile;
    this.passphrase = passphrase;
    this.password = password;
  }

  @SneakyThrows
  public void login(final String remoteUser, final SSHClient sshClient) {
    AuthMethod authMethod;

    if (this.keyFile != null) {
      SshSupport.LOGGER.info("trying to login as " + remoteUser + " using the private key file " + NioFiles.toPathString(this.keyFile));

      final KeyProvider keyProvider;

      try {
        keyProvider = sshClient.loadKeys(NioFiles.toPathString(this.keyFile), this.passphrase);
        // Reading the public key forces the key to be parsed inside this try, so parse errors
        // reach the handlers below.
        keyProvider.getPublic();
      }
      catch (final IOException e) {
        final String message = e.getMessage();
        if (message != null && message.contains("Unrecognized PKCS5 key type: EC")) {
          throw new IOException("ECDSA keys are not supported. Please use an RSA or Ed25519 key instead.\n\nDetails:" + message);
        }
        throw e;
      }
      catch (final UnsupportedOperationException | IllegalArgumentException e) {
        throw new IOException(e.getMessage());
      }

      authMethod = new AuthPublickey(keyProvider);
      sshClient.auth(remoteUser, new AuthMethod[]{authMethod});
    }
    else {
      SshSupport.LOGGER.info("trying to login as " + remoteUser + " using a password");
      final SshPasswordFinder sshPasswordFinder = new SshPasswordFinder(this);
      final AuthMethod authPassword = new AuthPassword(sshPasswordFinder);
      authMethod = new AuthKeyboardInteractive(new PasswordResponseProvider(sshPasswordFinder));
      // sshj tries the methods in array order, so plain password comes first and
      // keyboard-interactive after it.
      sshClient.auth(remoteUser, new AuthMethod[]{authPassword, authMethod});
    }

    // Reached only if auth did not throw.
    SshSupport.LOGGER.info("login succeeded");
  }

  private static void checkCredentials(@Nullable final Path keyFile, @Nullable final String passphrase, @Nullable final String password) {
    if (keyFile != null) {
      Assertions.assertNotNull((Object) passphrase);
      Assertions.assertTrue(password == null);
    } else {
      Assertions.assertTrue(passphrase == null);
      Assertions.assertNotNull((Object) password);
    }

  }
}
