/*
 * Handles closed-exception callbacks by logging them under a SILENT marker instead of surfacing
 * them; errorId only goes to the base constructor.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ClosedException;
import norterex.LogHub;
import norterex.WalkOnlyRootsHandler;

class SilentLogAppender extends WalkOnlyRootsHandler {
  SilentLogAppender(NorteRexMain norteRex, String errorId) {
    super(errorId);
  }

  @Override
  public void handle(@NotNull ClosedException e) {
    LogHub.getLogger().log("SILENT\n", e);
  }
}
