/*
 * Notice telling the user that a preferences option was replaced by a low-level conflict-solver
 * property, with a dismiss button. After inherited result handling, a negative result calls
 * migrate on the conflict-solver settings; other results leave the settings unchanged.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionGroup;
import norterex.ActionItem;
import norterex.ConflictSolverSettings;
import norterex.NoticeActions;
import norterex.NoticeCallback;
import norterex.NoticeKind;
import norterex.TextBuilder;

class SwapOursTheirsNotice extends ActionItem {
  final ConflictSolverSettings preferences;

  SwapOursTheirsNotice(NorteRexMain norteRex, String id, String key, String boundKey, String boundValue, NoticeKind kind,
                       ActionGroup group, boolean dismissible, NoticeCallback callback, ConflictSolverSettings preferences) {
    super(id, key, boundKey, boundValue, kind, group, dismissible, callback);

    this.preferences = preferences;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("The preferences option ");
    builder.appendBold("Swap 'ours' and 'theirs' on Rebase conflicts for easier understanding");
    builder.append(" has been replaced by the low-level property ");
    builder.appendEmphasis("conflictSolver.swapOursTheirsForRebaseConflicts");
    builder.append(".");

    builder.appendLines(2);

    actions.addDismiss();
  }

  @Override
  public void onResult(int result) {
    // super runs first, so migration happens only after the base class has handled the result.
    super.onResult(result);
    if (result < 0) {
      preferences.migrate();
    }
  }
}
