/*
 * Static notice explaining that pure commit comments are no longer shown after the GitHub
 * integration rework, with the support contact filled in at render time. It adds no actions, and
 * its text tells the user to remove a system property to stop seeing it.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.ProductInfo;
import norterex.TextBuilder;

class PureCommitCommentsWarning extends ActionItem {
  PureCommitCommentsWarning(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                            ActionGroup group, boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("For version 22.1 we have reworked the GitHub integration from scratch; support for 'pure commit " +
                       "comments' had to be dropped for technical reasons. If the display of commit comments is " +
                       "essential for your projects, please contact " + ProductInfo.getSupportContact() + ".");

    builder.appendLines(2);

    // This text is only an instruction; the class itself neither reads nor removes any property.
    builder.append("To get rid of this warning, remove the system property (it's most likely configured in your norterex.properties).");
  }
}
