/*
 * Static notice saying submodule push behavior is now configurable in the repository settings,
 * with an instruction to remove a system property to hide it; render adds no actions.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

class SubmodulePushNotice extends ActionItem {
  SubmodulePushNotice(String id, String key, String boundKey, String boundValue, NoticeKind kind, ActionGroup group,
      boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("You can now configure submodule push behavior in the Repository settings.");

    builder.appendLines(2);

    // The class itself never checks or changes that property.
    builder.append("To get rid of this warning, remove the system property (it's most likely configured in your norterex.properties).");
  }
}
