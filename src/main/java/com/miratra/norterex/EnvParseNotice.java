/*
 * Shows a notice that Git commands will run without the login shell's environment variables, and
 * points the user to support with the log file taken from logSource. It adds no actions of its
 * own, so whether the user can close it depends on the dismissible flag passed to ActionItem.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.LicenseInfo;
import norterex.LogFiles;
import norterex.ProductInfo;
import norterex.TextBuilder;

class EnvParseNotice extends ActionItem {
  final LicenseInfo logSource;

  EnvParseNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                 ActionGroup group, boolean dismissible, NoticeCallback callback, LicenseInfo logSource) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
    this.logSource = logSource;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("Git commands will be executed without the environment variables of your login shell.");

    builder.appendLines(2);

    // The log file's location comes from LogFiles.describe applied to logSource's log file, so the
    // text names the file that LicenseInfo reports.
    builder.append("Please contact the " + ProductInfo.getName() + " support at " + ProductInfo.getSupportContact() +
                       " by providing the compressed log file from " + LogFiles.describe(logSource.getLogFile()) + ".");
  }
}
