/*
 * Shows a notice when the Git in use is not the bundled one, offering to switch to it. render
 * writes the text and registers the "useBundled" command. handleAction handles that command by
 * pointing gitConfig at bundledPath and dismissing the notice, and hands every other command to
 * ActionItem.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.GitExecutableConfig;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.Preferences;
import norterex.ProductInfo;
import norterex.TextBuilder;

class BundledGitNotice extends ActionItem {
  final boolean outdated;
  final String bundledVersion;
  final String gitVersion;
  final boolean bundledInSearchPath;
  final GitExecutableConfig gitConfig;
  final Path bundledPath;

  BundledGitNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                   ActionGroup group, boolean dismissible, NoticeCallback callback, boolean outdated, String bundledVersion,
                   String gitVersion, boolean bundledInSearchPath, GitExecutableConfig gitConfig, Path bundledPath, Preferences preferences) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);
    this.outdated = outdated;
    this.bundledVersion = bundledVersion;
    this.gitVersion = gitVersion;
    this.bundledInSearchPath = bundledInSearchPath;
    this.gitConfig = gitConfig;
    this.bundledPath = bundledPath;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    // The message is built from pieces. With bundledVersion "2.45", gitVersion "2.30" and outdated
    // true, it reads "... comes with Git 2.45, but uses Git 2.30 which is older."
    builder.append(ProductInfo.getName() + " comes with Git ");
    builder.appendBold(bundledVersion);
    builder.append(", but uses Git " + gitVersion);
    builder.append(outdated ? " which is older." : ".");
    builder.append(" The bundled Git is built to work best with " + ProductInfo.getName() + ".");

    builder.appendLines(2);

    // The command string "useBundled" must match the check in handleAction. If the two differ, the
    // button falls through to the base class.
    actions.addAction("Use Bundled Git", "useBundled");
    actions.addSpacer();
    actions.addGap();
    actions.addSpacer();
    actions.addDismiss();
  }

  @Override
  public void handleAction(@NotNull String command) {
    if ("useBundled".equals(command)) {
      // The executable is switched first, and the notice is dismissed only after that.
      gitConfig.setExecutable(bundledPath);
      setDismissed(true);
    } else {
      super.handleAction(command);
    }
  }
}
