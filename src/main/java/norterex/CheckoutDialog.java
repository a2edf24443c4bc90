/*
 * Dialog for picking one commit from a log view to check out. startCheckout turns the selection
 * into a CheckoutTarget. A selected entry with a branch goes through checkoutBranchTarget, and
 * anything else goes through checkoutRevision on the commit. Both report asynchronously, so the
 * base class's startCheckout runs only from the callback, after the target has been stored for
 * getTarget.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.function.Consumer;

import com.miratra.norterex.IconRegistry;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CheckoutDialog extends AbstractSelectFromLogDialog {

  private final ActionEnvironment environment;
  private final AppContext appContext;
  /**
   * Assigned in startCheckout's callback, just before the base checkout flow continues.
   */
  private CheckoutTarget target;

  public CheckoutDialog(@NotNull DialogOwner parentComponent,
                        LogModel logModel,
                        @NotNull Settings settings,
                        @NotNull DialogContext dialogContext,
                        @NotNull ActionEnvironment environment,
                        @NotNull AppContext appContext,
                        @NotNull UiContext uiContext) {
    super(parentComponent, "sgCheckout", CheckoutDialogTexts.getTitle(), CheckoutDialogTexts.getMessage(), IconRegistry.getCheckout().getImage(), true, logModel, settings, dialogContext, uiContext);

    this.environment = environment;
    this.appContext = appContext;

    setHint(CheckoutDialogTexts.getHint());
    getOkButton().setText(CheckoutDialogTexts.getOkButtonText());
    // Restores the dialog size stored under git.checkout, with 710 by 520 as the default.
    restoreSize("git.checkout", 710, 520, dialogContext.getGlobalSettings().getStore());
  }

  @Override
  protected void addHelpText(DescriptionBuilder builder) throws ValidationException {
    builder.append("Select exactly one commit to check out.");
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent) {
    Control control = createContent(parent);
    setInitialFocus(initialFocus);
    return control;
  }

  @Override
  protected void startCheckout() {
    // The selection is cast to RefContainer and asserted non-null. Its commit ID is used only when
    // the selected entry has no branch.
    RefContainer container = (RefContainer) Assertions.assertNotNull(getLogContext().getSelection());
    Model model = getLogContext().getRepositoryView().getRepository().getModel();
    var entry = getSelectedEntry();
    Branch branch = entry != null ? entry.getBranch() : null;
    if (branch != null) {
      // Target resolution here may open dialogs or do background work first. If no target is ever
      // delivered, super.startCheckout does not run.
      CheckoutTarget.checkoutBranchTarget(branch, model, this.environment.getRefreshSink(), (Consumer<CheckoutTarget>) target -> {
        this.target = target;
        super.startCheckout();
      }, appContext.getPreferences(), appContext.getOptionStore(), getUiContext());
    } else {
      CheckoutTarget.checkoutRevision(Assertions.assertNotNull(container.getCommitId()), model, (Consumer<CheckoutTarget>) target -> {
        this.target = target;
        super.startCheckout();
      }, getUiContext());
    }
  }

  @NotNull
  public CheckoutTarget getTarget() {
    return this.target;
  }
}
