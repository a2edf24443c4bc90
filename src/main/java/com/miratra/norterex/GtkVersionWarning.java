/*
 * Warning notice that shows the detected GTK3 version string next to the recommended minimum, adds
 * a hint that an old GTK may cause GUI problems, and offers only a dismiss button.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

class GtkVersionWarning extends ActionItem {
  final String gtkVersion;

  GtkVersionWarning(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                    ActionGroup group, boolean dismissible, NoticeCallback callback, String gtkVersion) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
    this.gtkVersion = gtkVersion;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    // The version string is inserted exactly as given; this class never parses or compares it.
    builder.append("Following GTK3 version was detected: " + gtkVersion + ". Version 3.24+ is strongly recommended.");

    builder.appendLines(2);

    builder.append("If you experience some strange GUI problems, they might be caused by the old GTK version.");

    builder.appendLines(2);

    actions.addDismiss();
  }
}
