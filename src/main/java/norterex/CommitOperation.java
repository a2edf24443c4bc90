/*
 * Works out which UI step should follow a commit request and returns it as a callback that is run
 * with the owner. In merge state, every request commits all staged changes. With no files selected
 * and nothing to commit, it shows a notice unless an empty commit is allowed and this is not an
 * amend. Amends first go through an AmendPrecondition check and a confirmation. Each commit path
 * ends by scheduling a files commit or a staged commit on CommitUtils' commitScheduler.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class CommitOperation implements RepositoryCommand {
   final Model target;
   final Collection files;
   final boolean allowEmpty;
   final boolean amend;
   final CommitStrategy options;
   final boolean signOff;
   final boolean noVerify;
   final Consumer onDone;
   final boolean enforceSimple;
   final CommitUtils commitUtils;

   CommitOperation(
      CommitUtils commitUtils,
      Model target,
      Collection files,
      boolean allowEmpty,
      boolean amend,
      CommitStrategy options,
      boolean signOff,
      boolean noVerify,
      Consumer onDone,
      boolean enforceSimple
   ) {
      this.commitUtils = commitUtils;
      this.target = target;
      this.files = files;
      this.allowEmpty = allowEmpty;
      this.amend = amend;
      this.options = options;
      this.signOff = signOff;
      this.noVerify = noVerify;
      this.onDone = onDone;
      this.enforceSimple = enforceSimple;
   }

   @Override
   public Result run(@NotNull ClientEnvironmentFactory clientFactory, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext ui) throws GitException {
      // The client is closed when run returns, so the returned callbacks capture only this and the
      // precondition, never the client.
      try (GitRepository client = clientFactory.createClientEnvironment(this.target)) {
         PooledRepository handle = client.openHandle();
         boolean merging = handle.getState() == StateType.MERGING;
         if (merging) {
            // During a merge the file selection, the nothing-to-commit check and the amend
            // precondition are all skipped, and the whole index is committed.
            return owner -> this.commitAllStaged();
         }

         if (this.files.isEmpty()) {
            ObjectId headId = handle.getHeadCommitId();
            // There is nothing to commit when HEAD exists and the index status check passes, or,
            // for an unborn HEAD, when the index has no entries. Because && binds tighter than ||,
            // each half is tested on its own.
            if (headId != null && client.getIndexStatus().check(IgnoreMode.DIRTY) || headId == null && client.getIndex().getEntries(false).isEmpty()) {
               // Example: allowEmpty=true with amend=false falls through to commitFiles, which
               // with no files commits everything staged and so gives an empty commit. With
               // amend=true the notice is always shown.
               if (!this.allowEmpty || this.amend) {
                  return owner -> CommitUtils.showNothingToCommit(owner);
               }
            }
         }

         if (!this.amend) {
            return owner -> this.commitFiles();
         } else {
            AmendPrecondition precondition = new AmendPrecondition();
            // The check runs inside run with the cancel token, and only its error message is
            // carried into the UI callback.
            precondition.check(client, this.commitUtils.jobRunner, this.commitUtils.commitService, cancelToken);
            String error = precondition.getError();
            return error != null
               ? owner -> LicenseDialog.showWarning("sgCommitCantAmend", "Commit", "Can't amend commit.", error, false, owner).show(Gravity.NONE)
               : owner -> precondition.confirm("Commit", owner, () -> this.commitFiles());
         }
      }
   }

   /**
    * An empty selection means commit everything staged. Otherwise each path is wrapped as a
    * NodeInfo for the files operation.
    */
   private void commitFiles() {
      UiThread.assertUiThread();
      if (this.files.isEmpty()) {
         this.commitAllStaged();
      } else {
         Collection list = Lists.mapInto(this.files, (Function<FilePath, FileNode>) file -> new NodeInfo(this.target, file), new ArrayList());
         this.commitUtils.commitScheduler
            .schedule(new FilesCommitOperation(list, this.options, this.amend, this.signOff, this.noVerify, this.onDone), new TaskOptions("Commit"));
      }
   }

   private void commitAllStaged() {
      // enforceSimple is passed on only here; the files path does not use it.
      this.commitUtils.commitScheduler
         .schedule(new StagedCommitOperation(this.target, this.options, 0, this.amend, this.enforceSimple, this.signOff, this.noVerify, this.onDone), new TaskOptions("Commit"));
   }
}
