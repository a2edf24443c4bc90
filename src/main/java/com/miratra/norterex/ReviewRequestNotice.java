/*
 * Notice asking users to review the application on two external sites, each rendered as a bulleted
 * link, followed by a dismiss button. The second argument of each link append is a command key
 * that handleAction maps to a fixed page opened in the browser; unknown commands go to the base
 * handler.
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

class ReviewRequestNotice extends ActionItem {
  ReviewRequestNotice(String id, String key, String boundKey, String boundValue, NoticeKind kind, ActionGroup group,
      boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("Let us and other users know why you prefer NorteRex over other Git clients or what parts of NorteRex still need work!");

    builder.appendLines(2);

    // Both bullets pass Boolean.FALSE. They are separated by a single line break and followed by
    // two.
    builder.appendBullet(Boolean.FALSE);
    builder.append("share the pros and cons at ");
    builder.append("stackshare.io", "stackshare");

    builder.appendLines(1);

    builder.appendBullet(Boolean.FALSE);
    builder.append("vote at ");
    builder.append("alternativeto.net", "alternativesto");

    builder.appendLines(2);

    actions.addGap();
    actions.addSpacer();
    actions.addDismiss();
  }

  @Override
  public void handleAction(@NotNull String command) {
    if ("stackshare".equals(command)) {
      Browser.open("https://stackshare.io/norterex");
    } else if ("alternativesto".equals(command)) {
      Browser.open("https://alternativeto.net/software/norterex/about/");
    } else {
      super.handleAction(command);
    }
  }

  /**
   * When no result is chosen, the notice reports 7 through onResult, so inherited result handling
   * receives that value.
   */
  @Override
  protected void setDefaultResult() {
    onResult(7);
  }
}
