/*
 * Shows a notice that the stored GitHub credentials are not OAuth tokens and are not used. It
 * points the user to the Authentication page of the Preferences.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

/**
 * The class does not override handleAction, so the dismiss command goes to ActionItem.
 */
class RedundantCredentialsNotice extends ActionItem {

  RedundantCredentialsNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                             ActionGroup group, boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("GitHub accepts no passwords for Git operations anymore, but credentials for GitHub are stored which are no OAuth token. ");
    builder.append("They are not used, the token of the GitHub hosting provider is used instead; you may remove them on the ");
    builder.appendBold("Authentication");
    builder.append(" page of the Preferences.");

    builder.appendLines(2);

    // Dismiss is the only action; removing the credentials is left to the Preferences page named
    // in the text.
    actions.addDismiss();
  }
}
