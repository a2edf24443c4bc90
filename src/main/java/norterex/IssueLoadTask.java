/*
 * Menu action that lets the user pick items in a commit message chooser. The chosen items are
 * formatted into a commit message and given to the listener, and the use is then recorded under a
 * caller-given prefix.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class IssueLoadTask extends AbstractMenuAction {
   final RepositoryRef config;
   final AppServices filters;
   final CommitSettings cache;
   final ObjectIdFactory context;
   final UsageStats usageTracker;
   final UiContext progress;
   final Consumer listener;
   final String trackingPrefix;

   IssueLoadTask(String name, RepositoryRef config, AppServices filters, CommitSettings cache, ObjectIdFactory context, UsageStats usageTracker, UiContext progress, Consumer listener, String trackingPrefix) {
      super(name);
      this.config = config;
      this.filters = filters;
      this.cache = cache;
      this.context = context;
      this.usageTracker = usageTracker;
      this.progress = progress;
      this.listener = listener;
      this.trackingPrefix = trackingPrefix;
   }

   @Override
   protected void perform() {
      // The failure callback is a no-op here, so a failed load changes nothing in this action.
      this.load(this.config, () -> {
      });
   }

   private void load(RepositoryRef repositoryRef, @Nullable Runnable onFailure) {
      CommitMessageChooser chooser = new CommitMessageChooser(repositoryRef, this.filters, this.cache, this.context, this.usageTracker, this.progress);
      // The fields are copied into locals so that the dialog callback captures these values.
      Consumer listener = this.listener;
      UsageStats usageTracker = this.usageTracker;
      String trackingPrefix = this.trackingPrefix;
      chooser.showSelectionDialog((Consumer<List>) items -> {
         // The listener receives the text before usage is recorded; a prefix of "commit", for
         // example, yields the key "commit.github".
         listener.accept(CommitMessageChooser.formatCommitMessage(items));
         usageTracker.recordInvocation(trackingPrefix + ".github");
      }, onFailure);
   }
}
