/*
 * A menu command that, when performed, passes its stored prompt configuration to the dialog's
 * applyPrompt.
 */
package norterex;

class PromptMenuItem extends Command {
    final AskAiCommitAction dialog;
    final AskConfiguration prompt;

    PromptMenuItem(AskAiCommitAction dialog, String label, AskConfiguration prompt) {
        super(label);
        this.dialog = dialog;
        this.prompt = prompt;
    }

    @Override
    protected void performAction() {
        this.dialog.applyPrompt(this.prompt);
    }
}
