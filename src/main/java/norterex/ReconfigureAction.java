/*
 * Menu command that reopens AiSetupWizard for the repository with the AiActions collaborators. It
 * skips the needs-generation checks of generateIfNeeded and runs onComplete whatever option the
 * wizard reports.
 */
package norterex;

class ReconfigureAction extends Command {

    final Model repositoryModel;
    final AiConfig aiConfig;
    final Runnable onComplete;
    final AiActions aiActions;

    ReconfigureAction(AiActions aiActions, String caption, Model repositoryModel, AiConfig aiConfig, Runnable onComplete) {
        super(caption);
        this.aiActions = aiActions;
        this.repositoryModel = repositoryModel;
        this.aiConfig = aiConfig;
        this.onComplete = onComplete;
    }

    @Override
    protected void perform() {
        new AiSetupWizard(this.repositoryModel, this.aiConfig, this.aiActions.context, this.aiActions.store, this.aiActions.reporter, this.aiActions.dialogs)
                .open((WizardListener) option -> this.onComplete.run());
    }
}
