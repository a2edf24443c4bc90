/*
 * Base for repository actions built with the commit descriptor. Its final perform passes only the
 * action input on to the subclass's performCommit, and the model and UI context go unused.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractCommitAction extends RepositoryActionBase {
   protected abstract void performCommit(@NotNull ActionInput input);

   protected AbstractCommitAction(@NotNull Ref ref, @NotNull ActionEnvironment environment) {
      super(ActionDescriptors.commit(), ref, environment);
   }

   @Override
   protected final void perform(@NotNull Model model, @NotNull ActionInput input, @NotNull UiContext ui) {
      this.performCommit(input);
   }
}
