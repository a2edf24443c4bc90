/*
 * Checkable menu command that flips an option's trigger preference.
 */
package norterex;

class OptionToggleAction extends Command {
    final AiSubmitOption option;

    OptionToggleAction(AiSubmitOption option, String label) {
        super(label);
        this.option = option;
        this.setCheckable(true);
        // Checked and enabled states are read only once, when the command is built.
        this.setChecked(this.option.isSettingEnabled());
        this.setEnabled(this.option.isMergeInProgress());
    }

    @Override
    protected void onAction() {
        this.option.settings.setTriggerEnabled(this.option.settingKey, !this.option.isEnabledAndActive());
    }
}
