/*
 * Notice that tells the user Git commands run with a different environment than a terminal and
 * asks them to send the compressed log file to support. The product name, support contact and log
 * file location are filled in at render time. render adds no actions.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.LicenseInfo;
import norterex.LogFiles;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.ProductInfo;
import norterex.TextBuilder;

class LoginShellTimeoutNotice extends ActionItem {
  final LicenseInfo logSource;

  LoginShellTimeoutNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                          ActionGroup group, boolean dismissible, NoticeCallback callback, LicenseInfo logSource) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);

    this.logSource = logSource;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("Git commands will be executed with different environment variables than from a Terminal.");

    builder.appendLines(2);

    // The log location is described from the file that logSource reports at render time, so the
    // message follows whatever log file that object currently points to.
    builder.append("This might indicate a bug, but usually it means that the launched login script is not " +
                       "returning within time. Please contact the " + ProductInfo.getName() + " support at " +
                       ProductInfo.getSupportContact() +
                       " by providing the compressed log file from " + LogFiles.describe(logSource.getLogFile()) + ". " +
                       "Thanks in advance.");
  }
}
