/*
 * Supplies the owning login's password to sshj for any resource, or an empty array when none is
 * set. It never asks sshj to retry.
 */
package com.miratra.norterex.transport.ssh;

import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.Resource;

class SshPasswordFinder implements PasswordFinder {

  final SshLogin owner;

  SshPasswordFinder(final SshLogin owner) {
    this.owner = owner;
  }

  public char[] reqPassword(final Resource resource) {
    return this.owner.password != null ? this.owner.password.toCharArray() : new char[0];
  }

  public boolean shouldRetry(final Resource resource) {
    return false;
  }

}
