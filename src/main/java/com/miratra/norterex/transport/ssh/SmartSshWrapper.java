/*
 * Cancel token that forwards to a wrapped token and, each time a check finds it cancelled, also
 * cancels the owner's SSH session. The session is therefore cancelled only when something polls
 * isCancelled.
 */
package com.miratra.norterex.transport.ssh;

import norterex.CancelToken;

class SmartSshWrapper implements CancelToken {

  final SmartSshEnvironment owner;
  final CancelToken delegate;

  SmartSshWrapper(final SmartSshEnvironment owner, final CancelToken token) {
    this.owner = owner;
    this.delegate = token;
  }

  @Override
  public boolean isCancelled() {
    final boolean cancelled = delegate.isCancelled();
    if (cancelled) {
      this.owner.sshSession.cancel();
    }
    return cancelled;
  }

  @Override
  public void setIdle(final boolean idle) {
    this.delegate.setIdle(idle);
  }
}
