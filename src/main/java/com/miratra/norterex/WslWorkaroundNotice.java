/*
 * Notice pointing users to workaround documentation for WSL problems, with an Open Documentation
 * button and a dismiss button. The documentation command key set in render is matched in
 * handleAction, which opens a fixed documentation page in the browser; other commands go to the
 * base handler.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.Browser;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

class WslWorkaroundNotice extends ActionItem {

  WslWorkaroundNotice(String id, String key, String boundKey, String boundValue, NoticeKind kind, ActionGroup group, boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("To work around some problems with WSL, please check our documentation.");

    builder.appendLines(2);

    // The second argument is the command key, so it must equal the string checked in handleAction.
    actions.addAction("Open Documentation", "documentation");
    actions.addSpacer();
    actions.addGap();
    actions.addSpacer();
    actions.addDismiss();
  }

  @Override
  public void handleAction(@NotNull String command) {
    if ("documentation".equals(command)) {
      Browser.open("https://docs.vendor.example/NorteRex/HowTos/Running-on-WSLg.html#workarounds");
    } else {
      super.handleAction(command);
    }
  }
}
