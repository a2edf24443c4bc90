/*
 * A dismissible notice warning that svn-remote sections sit in the global Git configuration. Its
 * text is fixed and names no repository, and the only action it offers is dismissal.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

class SvnRemoteNotice extends ActionItem {

  SvnRemoteNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                  ActionGroup group, boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("Your global Git configuration contains ");
    builder.appendEmphasis("svn-remote");
    builder.append(" sections. They belong into the configuration of the repository cloned with git-svn; in the global configuration they affect every repository.");

    // Two line breaks end the message before the dismiss action is added after it.
    builder.appendLines(2);

    actions.addDismiss();
  }
}
