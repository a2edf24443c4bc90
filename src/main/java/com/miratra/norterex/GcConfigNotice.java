/*
 * Shows a notice recommending that Git's background garbage collection be turned off. On the
 * "turnOff" command, it runs "git config --global gc.autoDetach false" with the executable from
 * the session's Git settings, and dismisses the notice only if that command succeeds. All other
 * commands go to ActionItem.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.Logger;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.SessionContext;
import norterex.TextBuilder;

class GcConfigNotice extends ActionItem {
  final SessionContext sessionContext;
  final Logger logger;

  GcConfigNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                 ActionGroup group, boolean dismissible, NoticeCallback callback, SessionContext sessionContext, Logger logger) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
    this.sessionContext = sessionContext;
    this.logger = logger;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("Git runs its automatic garbage collection in the background (");
    builder.appendEmphasis("gc.autoDetach");
    builder.append("), where it may interfere with the commands that NorteRex runs at the same time. We recommend to turn it off.");

    builder.appendLines(2);

    actions.addAction("Turn off", "turnOff");
    actions.addSpacer();
    actions.addGap();
    actions.addSpacer();
    actions.addDismiss();
  }

  @Override
  public void handleAction(@NotNull String command) {
    // Any command other than "turnOff", such as dismiss, is handled by the base class.
    if (!"turnOff".equals(command)) {
      super.handleAction(command);
      return;
    }

    final Path git = sessionContext.getSettings().getGitSettingsValue().getExecutable();
    // Without a configured Git executable nothing is run, and the notice stays open.
    if (git == null) {
      return;
    }
    try {
      // inheritIO sends git's output to this process's streams. waitFor blocks the calling thread
      // until git exits.
      final int rc = new ProcessBuilder(git.toString(), "config", "--global", "gc.autoDetach", "false").inheritIO().start().waitFor();
      // A non-zero exit code is only logged, and the notice stays so the user can try again.
      if (rc != 0) {
        logger.warn("git config gc.autoDetach failed with exit code " + rc);
        return;
      }
      setDismissed(true);
    } catch (IOException e) {
      // If the process cannot be started, the error is logged and the notice stays.
      logger.error("could not run git config", e);
    } catch (InterruptedException e) {
      // The interrupt flag is restored so that code further up the thread can still see the
      // interrupt.
      Thread.currentThread().interrupt();
    }
  }
}
