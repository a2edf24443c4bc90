/*
 * Shared logic for the commit workflow. Static confirmation steps either run a continuation at
 * once or show a dialog whose task runs it on acceptance, so callers chain them by nesting
 * continuations. Other helpers write an initial commit and build committer or author identities.
 * An instance entry point queues a CommitOperation, and CommitOperation reads this instance's
 * scheduler, job runner and commit service directly to schedule commits and check amend
 * preconditions.
 */
package norterex;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitUtils {
   /**
    * createInitialCommit reads this for the root commit's message.
    */
   private static final com.miratra.q.core.prop.StringProp initialCommitMessageProp = new InitialCommitMessageProp();
   public static final com.miratra.q.core.prop.BooleanProp allowEmptyCommitProp = new AllowEmptyCommitProp();
   final RefreshSink commitScheduler;
   final JobRunner jobRunner;
   @NotNull
   final CommitService commitService;

   @Nullable
   public static String getCommitMessage(@NotNull Model model) {
      OperationState selectionKind = model.getSelectionKind();
      return AmendPrecondition.getMessage(selectionKind);
   }

   public static void confirmDetachedHead(boolean detachedHead, UiContext ui, Runnable onConfirm) {
      // Without a detached HEAD the continuation runs synchronously and no dialog is shown.
      if (!detachedHead) {
         onConfirm.run();
      } else {
         ConfirmDialog dialog = new ConfirmDialog(
            "sgCommitToDetachedHead",
            DialogText.title(),
            "Do you want to commit to a detached HEAD?",
            "The repository HEAD currently does not point to a branch, but directly refers to a commit (SHA). When committing, the newly created commit will only be reachable by its SHA and hence may get lost easily.\n\nInstead of committing now, you should first create a branch for your current HEAD and commit afterwards.",
            "Commit Anyway",
            true,
            ui
         );
         // The continuation is only run from DetachedHeadConfirmTask, not directly here.
         dialog.show(new DetachedHeadConfirmTask(onConfirm));
      }
   }

   public static void confirmMergeConversion(@Nullable Model model, boolean amend, Preferences preferences, UiContext ui, Runnable onConfirm) {
      OperationState selectionKind = model != null ? model.getSelectionKind() : null;
      // Only an amend while merging needs confirmation. A null model gives a null kind and so
      // passes straight through, which is why the else branch may assume a model.
      if (!amend || selectionKind != OperationState.MERGING) {
         onConfirm.run();
      } else {
         CommitInfo commit = Assertions.notNull(model.getHeadCommitInfo());
         int parentCount = commit.getParentCount();
         // Example: with 0 or 1 parents the merge-commit question is asked, with 2 parents the
         // octopus question, and with 3 or more no dialog appears.
         if (parentCount >= 3) {
            onConfirm.run();
         } else {
            String id;
            String question;
            String message;
            String okButton;
            if (parentCount <= 1) {
               id = "sgCommitAmendingMergeSingle";
               question = "Do you want to convert the current commit into a merge commit?";
               message = "Your repository is currently in a merging state. If you amend the pending merge to HEAD, it will create a merge commit.";
               okButton = "Convert to Merge Commit";
            } else {
               id = "sgCommitAmendingMergeOctopus";
               question = "Do you want to convert the current merge commit into an octopus merge?";
               message = "Your repository is in a merging state, and your current HEAD is already a merge commit. Amending the pending merge to HEAD will create an octopus merge commit.";
               okButton = "Convert to Octopus Merge";
            }

            // Unlike the other confirmations here, this one passes the preferences along with the
            // dialog id.
            ConfirmDialog.ask(id, DialogText.title(), question, message, okButton, preferences, ui, onConfirm);
         }
      }
   }

   public static void confirmDirectCommit(Set models, UiContext ui, Runnable onConfirm) {
      // The first model whose branch prefixes give a protection warning for committing shows the
      // dialog and ends the method, and the dialog task then decides whether the continuation
      // runs.
      for(Model model : (Set<Model>) models) {
         BranchPrefixes prefixes = model.getBranchPrefixes();
         if (prefixes != null && BranchPrefixes.getProtectionWarning(model, "committing") != null) {
            ConfirmDialog dialog = new ConfirmDialog(
               "sgCommitDirectlyTo",
               DialogText.title(),
               "Do you want to commit directly to '" + prefixes.getMasterBranchName() + "'?",
               "You have Git-Flow configured and committing to the Git-Flow master branch should not happen directly but only with the help of the Git-Flow commands and merging.\n\nIf in doubt, please contact your administrator.",
               "Commit Anyway",
               true,
               ui
            );
            dialog.show(new DirectCommitConfirmTask(onConfirm));
            return;
         }
      }

      // Reached only when no model warned, which includes an empty set.
      onConfirm.run();
   }

   public static void createInitialCommit(@NotNull CommandOutputSink output, @NotNull GitRepository client) throws GitException {
      PooledRepository handle = client.openHandle();
      ObjectId headId = handle.getHeadCommitId();
      // When HEAD already resolves to a commit nothing is written, so repositories that already
      // have commits are left untouched.
      if (headId == null) {
         Repository2 repository = client.openHandle().getRepository();
         // An empty tree with no parents gives a root commit that carries the configured initial
         // message.
         ObjectId treeId = repository.writeTree(List.of());
         ObjectId commitId = repository.writeCommit(treeId, List.of(), null, null, initialCommitMessageProp.getValue());
         // HEAD must name a branch for the new commit to be attached; otherwise a GitException is
         // thrown.
         Branch branch = repository.getHeadState(true).branch;
         if (branch == null) {
            throw new GitException("Invalid HEAD");
         }

         UpdateRefCommand operations = client.createShowOperations();
         // Moves HEAD's branch to the new root commit, writing any command output to the given
         // sink.
         operations.updateRef(branch, commitId, null, output.getOutput());
      }
   }

   /** The committer as user.name and user.email of the configuration tell, at the current time. */
   @NotNull
   public static PersonIdent createCommitter(@NotNull GitConfig config) {
      final Date now = new Date();
      // getOffset returns milliseconds and PersonIdent gets minutes. Example: at UTC+2 the offset
      // is 7,200,000 / 60000 = 120. A missing name or email is passed on as null.
      return new PersonIdent(config.getString("user", null, "name"), config.getString("user", null, "email"), now,
                             TimeZone.getDefault().getOffset(now.getTime()) / 60000);
   }

   @Nullable
   public static PersonIdent findSplitHeadTarget(@NotNull Repository2 repository) throws MissingObjectException {
      // A null rebase state yields null.
      RebaseState state = RebaseState.read(repository);
      if (state == null) {
         return null;
      } else {
         ObjectId commitId = state.getCommitId();
         // A person is returned only for a split-mode rebase with a known commit; it is the author
         // read from that commit.
         return commitId != null && state.getMode() == RebaseMode.split ? repository.readTree(commitId).getAuthor() : null;
      }
   }

   public static void showNothingToCommit(@NotNull UiContext ui) {
      LicenseDialog.showInformation("sgCommitIndexNoFilesFound", DialogText.title(), "There is nothing to commit.", "No files have been staged for commit.", false, ui)
         .show(Gravity.NONE);
   }

   public static void confirmEmptyCommit(boolean allowEmpty, @Nullable Runnable onConfirm, @NotNull UiContext ui) {
      // A continuation plus either flag is needed for the dialog. With a null onConfirm only the
      // plain notice appears, whatever the flags say.
      if (onConfirm != null && (allowEmpty || allowEmptyCommitProp.getValue())) {
         ConfirmDialog dialog = new ConfirmDialog(
            AbstractDialog.ICON_INFORMATION,
            "sgCommitNoFilesFoundAllowEmpty",
            DialogText.title(),
            "There is nothing to commit.",
            "However, if it is intentional to create an empty commit, you may proceed.",
            "Create Empty Commit",
            Translations.cancelLabel(),
            false,
            ui
         );
         dialog.show(new EmptyCommitConfirmTask(onConfirm));
      } else {
         showNothingToCommit(ui);
      }
   }

   public CommitUtils(@NotNull RefreshSink commitScheduler, @NotNull JobRunner jobRunner, @NotNull CommitService commitService) {
      this.commitScheduler = commitScheduler;
      this.jobRunner = jobRunner;
      this.commitService = commitService;
   }

   public void commit(
      @NotNull Collection files,
      @NotNull Model model,
      @NotNull CommitStrategy message,
      boolean amend,
      boolean enforceSimple,
      boolean signOff,
      boolean noVerify,
      boolean allowEmpty,
      @NotNull Consumer onDone
   ) {
      UiThread.assertUiThread();
      // This only queues the operation. Every check and the final commit happen through
      // CommitOperation.run and the callback it returns.
      this.commitScheduler.execute(new CommitOperation(this, model, files, allowEmpty, amend, message, signOff, noVerify, onDone, enforceSimple));
   }

}
