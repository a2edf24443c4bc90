package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

class ObsoletePropertyNotice extends ActionItem {

  ObsoletePropertyNotice(String id, String key, String boundKey, String boundValue, NoticeKind kind, ActionGroup group, boolean dismissible, NoticeCallback callback) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("The system property has no effect anymore. To get rid of this warning, remove it (it's most likely configured in your norterex.properties).");

    builder.appendLines(2);

    actions.addDismiss();
  }
}
