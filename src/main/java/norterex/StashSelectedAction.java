/*
 * Action that stashes the selected files. It is enabled when the selection has stashable file or
 * submodule changes and the view is writable, and it refuses conflicted selections with a warning.
 * Otherwise it checks the repository state on the UI side, then hands the filtered nodes to
 * StashOperations.stashSelection. The DialogSettings fixed at construction decide whether a dialog
 * appears.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashSelectedAction extends ConfigAction {
   public static final Set blockingStates;
   public static final Set allowedStates;
   private static final SelectionFilter stateFilter;
   @NotNull
   private final StashDialogExtensionProvider settingsProvider;
   private final DialogSettings stashConfig;

   @NotNull
   public static StashSelectedAction create(@NotNull StashDialogExtensionProvider settings, RepositoryActionHost host, AppContext context) {
      // Null DialogSettings make stashSelection skip its dialog and stash at once.
      return new StashSelectedAction(settings, host, context, null);
   }

   public StashSelectedAction(@NotNull StashDialogExtensionProvider settings, RepositoryActionHost host, AppContext context) {
      // Uses the application's dialog settings, so stashSelection shows the Stash Selection
      // dialog.
      this(settings, host, context, context.getSettings().getDialogSettings());
   }

   private StashSelectedAction(@NotNull StashDialogExtensionProvider settings, RepositoryActionHost host, AppContext context, @Nullable DialogSettings stashConfig) {
      super(host, context);
      this.settingsProvider = settings;
      this.stashConfig = stashConfig;
   }

   @Override
   public boolean isEnabled(@NotNull ActionEvent event) {
      if (event.getModel() == null) {
         return false;
      } else {
         SubmoduleCollection sc = event.getSubmodules();
         if (sc.isEmpty()) {
            return false;
         } else if (event.isReadOnly()) {
            return false;
         } else {
            // True if any entry has an index state in allowedStates or a submodule state in
            // blockingStates.
            return sc.hasIndexStateIn(allowedStates) || sc.hasStateIn(blockingStates);
         }
      }
   }

   @Override
   public void perform(@NotNull ActionEvent event) {
      final Model model = Assertions.notNull(event.getModel());
      FilteredSelection selected = FilteredSelection.of(event.getSubmodules(), stateFilter);
      // Conflicts are rejected up front with a warning, before any background callback starts.
      if (selected.containsAny(Set.of(SubmoduleState.conflict))) {
         Dialogs.showWarning("sgStashSelectionWarnConflicts", "Stash Selection", "Conflicting files can't be stashed.", "Please resolve the conflicts before stashing away changes.", false, this.host.getUiContext());
      } else {
         // The background part does no work; the returned callback gets the UI context in which
         // the state check and the dialog run.
         this.host.getTaskRunner().runWithCallback((client, progress, cancelToken, outerContext) -> {
            return (context) -> {
               if (checkRepositoryState(model, StashStrings.getSaveStashLabel(), context)) {
                  Collection files = selected.getResult().getNodes();
                  // An empty filter result ends the action without a message.
                  if (!files.isEmpty()) {
                     StashOperations.stashSelection(files, this.settingsProvider.getExtension(), this.stashConfig, this.host.getTaskRunner());
                  }
               }
            };
         });
      }
   }

   static {
      blockingStates = SubmoduleState.setOf(SubmoduleState.added, SubmoduleState.removed, SubmoduleState.missing, SubmoduleState.modified);
      allowedStates = FileState.setOf(FileState.removed, FileState.renamed, FileState.modified, FileState.added, FileState.copied);
      // Built after both sets because the filter is initialized from them.
      stateFilter = new StateSelectionFilter(blockingStates, allowedStates, null, false);
   }
}
