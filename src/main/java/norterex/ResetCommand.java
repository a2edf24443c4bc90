/*
 * Runs git resets from the UI in two ways. The static perform either opens the advanced reset
 * dialog or, for the plain reset, reads the mode from the reset.default property, asks for
 * confirmation and hands the work to ResetConfirmCallback. The command instance instead resets the
 * selection's model through ResetRunner after precondition checks.
 */
package norterex;

import com.miratra.norterex.AppContext;
import com.miratra.q.core.prop.QPropDef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResetCommand extends BaseCommand {

  private static final QPropDef RESET_TYPE_PROPERTY = new ResetTypeProperty();

  private final boolean amend;
  private final EditorSettings commitSource;
  private final ResetCancelHandler cancelHandler;
  private final ResetOptions resetOptions;

  public ResetCommand(
      boolean amend,
      ResetSelection selection,
      EditorSettings commitSource,
      ResetCancelHandler cancelHandler,
      RepositoryActionHost host,
      AppContext context,
      ResetOptions resetOptions) {
    super(selection, host, context);
    this.amend = amend;
    this.commitSource = commitSource;
    this.cancelHandler = cancelHandler;
    this.resetOptions = resetOptions;
    
    // initialize runs after all fields are set.
    initialize();
  }

  public static void perform(
      boolean advanced,
      boolean amend,
      @NotNull Model model,
      @NotNull ObjectId id,
      @NotNull ActionEnvironment context,
      @Nullable GlobalStashSettingsProvider stashList,
      @NotNull AppContext appContext) {
    UiContext uiContext = context.getUiContext();
    
    if (advanced) {
      ResetOperation resetOp = new ResetOperation(id, appContext.getAttributesOperations(), uiContext);
      resetOp.show(new ResetCallback(resetOp, model, id, appContext, context, uiContext));
    } else {
      // The plain reset takes its mode only from the configured property; an unknown value shows
      // an error and nothing runs.
      String type = RESET_TYPE_PROPERTY.getValue();
      
      ResetMode mode = ResetMode.fromName(type);
      if (mode == null) {
        Dialogs.error("sgResetConfirmError",
            ResetMessages.title(), "Invalid reset type configured: " + type + "!",
            "Be sure to configure a valid value for the low-level property reset.default.",
            false, uiContext, new ArgumentItem[0]).show(DialogHandlers.NONE);
        return;
      }
      
      Branch branch = model.getCurrentBranch();
      // With no current branch, the prompt names the HEAD instead.
      String branchText = branch == null ? "the HEAD" : "'" + branch.getName() + "'";
          
      // confirmation
      ConfirmDialog dialog = new ConfirmDialog("sgResetConfirm",
          ResetMessages.title(),
          "Do you want to reset " + branchText + " to commit " + ObjectIdFactory.abbreviate(id) + "?",
          mode == ResetMode.HARD
            ? ResetMessages.hardResetWarning()
            : "The 'git reset --" + mode + "' command will be executed.",
          "Reset", false, uiContext);
      // A hard reset shows the dedicated warning; other modes state the git reset command built
      // from the mode's string form.
      dialog.show(new ResetConfirmCallback(model, id, mode, amend, stashList, context, appContext, uiContext));
    }
  }

  @Override
  protected boolean isApplicable(final @NotNull ActionSelection selection) {
    return isResetApplicable((ResetSelection) selection);
  }

  protected boolean isResetApplicable(final @NotNull ResetSelection selection) {
    // A selection applies only when it carries a model.
    return selection.getModel() != null;
  }

  @Override
  protected void runOn(@NotNull final Object selection) {
    runReset((ResetSelection) selection);
  }

  protected void runReset(@NotNull final ResetSelection selection) {
    // The selection's model is cast to ResetPoint, so it must be one.
    ResetPoint target = (ResetPoint) Assertions.assertNotNull(selection.getModel());

    UiContext uiContext = context.getUiContext();
    // Failed preconditions stop the reset before any dialog opens.
    if (!ConfigAction.checkPreconditions(target, ResetMessages.title(), uiContext)) {
      return;
    }
    
    ResetRunner op = new ResetRunner(amend, target, commitSource, cancelHandler, context, actionEnvironment, resetOptions);
    // The runner's dialog reports back to ResetRunCallback, which also receives this command.
    op.show(new ResetRunCallback(this, op, target, uiContext));
  }

  @NotNull
  static TaskOptions createResetTitle() {
    return new TaskOptions(ResetMessages.resetTaskName());
  }
}
