/*
 * Static entry points for stash commands. The public methods open a dialog or confirmation whose
 * handler later runs the real task on a RefreshSink; when no DialogSettings are given, the save
 * task starts at once. Messages pass through the extension's transformMessage just before a save
 * task is built. stashSelection first checks in the background for staged files outside the
 * selection and, if it finds any, asks the user before opening its dialog.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashOperations {
   /**
    * Maps each StashEntry to its id, keeping order; the list must hold only StashEntry objects or
    * the cast fails.
    */
   public static void dropStashes(List list, RepoRef repository, RefreshSink runner, UiContext context) {
      List stashIds = new ArrayList();
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         StashEntry stash = (StashEntry)iterator.next();
         stashIds.add(stash.getId());
      }

      confirmDropStashes(stashIds, repository, runner, context);
   }

   /**
    * The newMessage argument is only the dialog's initial text; the final message comes from the
    * dialog when RenameStashHandler confirms.
    */
   public static void renameStash(@NotNull ObjectId objectId, @NotNull RepoRef repository, @NotNull String newMessage, @NotNull DialogSettings dialogSettings,
                                  @NotNull RefreshSink runner, @NotNull UiContext context) {
      RenameStashDialog dialog = new RenameStashDialog(newMessage, dialogSettings, context);
      dialog.open(new RenameStashHandler(dialog, runner, repository, objectId));
   }

   public static void confirmDropStashes(List list, RepoRef repository, RefreshSink runner, UiContext context) {
      int stashCount = list.size();
      // An empty list fails this assertion, so callers must pass at least one id; the count also
      // goes into the question and button text.
      Assertions.isTrue(stashCount > 0);
      ConfirmDialog confirm = new ConfirmDialog("sgStashesDropConfirm", StashStrings.getDropStashTitle(),
                                                StashStrings.getDropQuestion(stashCount),
                                                StashStrings.getDropDetail(),
                                                StashStrings.getDropTitle(stashCount),
                                                true, context);
      confirm.open(new DropStashesHandler(runner, repository, list));
   }

   public static void applyStash(ObjectId stashId, RepoRef repository, boolean pop, Preferences preferences, RefreshSink runner, UiContext context) {
      ApplyStashDialog dialog = new ApplyStashDialog(pop, preferences, context);
      dialog.open(new ApplyStashHandler(dialog, runner, repository, stashId, context));
   }

   public static void stashAll(@NotNull RepoRef repository, @NotNull StashSettings globalSettings, @Nullable DialogSettings dialogSettings, @NotNull RefreshSink runner, @NotNull StashDialogExtension extension, @NotNull UiContext context) {
      // Without DialogSettings no dialog is shown: the save runs at once with a null message, and
      // includeIndex and stashAbsentSubmodules are both false.
      if (dialogSettings == null) {
         saveStashAll(null, false, false, repository, extension, globalSettings, runner);
      } else {
         SaveStashDialog dialog = new SaveStashDialog("Stash All", extension, dialogSettings, context);
         dialog.open(new StashAllHandler(dialog, repository, extension, globalSettings, runner));
      }
   }

   public static void stashSelection(@NotNull Collection nodeHandles, @NotNull StashDialogExtension extension, @Nullable DialogSettings dialogSettings, @NotNull RefreshSink runner) {
      // Same shortcut as stashAll: the files are stashed at once with a null message and both
      // index flags false.
      if (dialogSettings == null) {
         saveStashFiles(null, false, false, nodeHandles, extension, runner);
      } else {
         // selectedFiles feeds the dialog's completion, while filesPerRepository groups the same
         // paths by repository for the staged-file check.
         final Set selectedFiles = new HashSet(nodeHandles.size());
         final Map filesPerRepository = new HashMap();
         Iterator handleIterator = nodeHandles.iterator();

         while(handleIterator.hasNext()) {
            NodeHandle handle = (NodeHandle)handleIterator.next();
            ContextRef file = handle.getPath();
            selectedFiles.add(file);
            ((Set)filesPerRepository.computeIfAbsent(handle.getRepository(), (repository) -> {
               return new HashSet();
            })).add(file);
         }

         runner.runWithCallback((client, progress, cancelToken, context) -> {
            // Starts true and turns false once a staged file outside the selection is found; a
            // mutable holder is needed because captured locals must be effectively final.
            BooleanFlag noUnstagedFiles = new BooleanFlag(true);
            Iterator repositoryIterator = filesPerRepository.keySet().iterator();

            while(repositoryIterator.hasNext()) {
               RepoRef repository = (RepoRef)repositoryIterator.next();
               Set files = (Set)filesPerRepository.get(repository);

               try (GitRepository repositoryClient = client.createClientEnvironment(repository)) {
                  // Example: with selection {a.txt} in a repository where b.txt is staged, b.txt's
                  // index state is not unchanged and it isn't selected, so the flag turns false.
                  StatusCommand.create(repositoryClient, CancelMonitor.NONE).includeUntracked(false).run((f) -> {
                     if (f.getIndexState() != IndexState.unchanged && !files.contains(f.getPath())) {
                        RepositoryCommand.LOGGER.warn("Staged files which isn't contained in the selection of files to stash: " + f.getPath());
                        noUnstagedFiles.set(false);
                     }

                  });
               }

               // One repository with such a file is enough, so the remaining repositories are not
               // checked.
               if (!noUnstagedFiles.get()) {
                  break;
               }
            }

            return (innerContext) -> {
               Runnable initializeStash = () -> {
                  StashSelectionDialog dialog = new StashSelectionDialog(selectedFiles, extension, dialogSettings, innerContext);
                  dialog.open(new StashSelectionHandler(dialog, nodeHandles, extension, runner));
               };
               // With extra staged files, the selection dialog opens only after the user confirms
               // the warning; otherwise it opens directly.
               if (!noUnstagedFiles.get()) {
                  ConfirmDialog confirm = new ConfirmDialog("sgStashSelectionStagedFiles", "Stash Selection", "Staged files will be included in the stash.", "Your working tree contains staged files that you didn't select to stash. However, Git will still include these files in the stash. This is due to technical reasons.", "Stash", true, innerContext);
                  confirm.open(new StagedFilesConfirmHandler(initializeStash));
               } else {
                  initializeStash.run();
               }

            };
         });
      }
   }

   private static void saveStashFiles(@Nullable String message, boolean includeIndex, boolean keepIndex, @NotNull Collection nodeHandles, @NotNull StashDialogExtension extension, @NotNull RefreshSink runner) {
      // The extension may rewrite the message before StashSaveOperation receives it.
      runner.execute(new StashSaveOperation(nodeHandles, includeIndex, keepIndex, extension.transformMessage(message)), new TaskOptions("Save Stash"));
   }

   static void saveStashAll(@Nullable String message, boolean includeIndex, boolean stashAbsentSubmodules, @NotNull RepoRef repository, @NotNull StashDialogExtension extension, @NotNull StashSettings globalSettings, @NotNull RefreshSink runner) {
      // Stash options come from the global settings; the message goes through the extension as in
      // saveStashFiles.
      runner.execute(new StashAllOperation(repository, includeIndex, globalSettings.getStashOptions(), stashAbsentSubmodules, extension.transformMessage(message)), new TaskOptions("Save Stash"));
   }
}
