/*
 * Exclusive, checkable menu item for one AiConcurrency value, checked while the owner's manual
 * mode equals that value.
 */
package norterex;

class ToggleItemAction extends Command {
    final ChoiceState state;
    final AiConcurrency concurrency;
    final AiRewordingPanel owner;

    ToggleItemAction(AiRewordingPanel owner, String label, ChoiceState state, AiConcurrency concurrency) {
        super(label);
        this.owner = owner;
        this.state = state;
        this.concurrency = concurrency;
        this.setCheckable(true);
        this.setExclusive(true);
        // Listening on the shared choice state re-syncs the check mark whenever the state reports
        // a selection.
        this.state.addListener((selected) -> {
            this.syncChecked();
        });
        this.syncChecked();
    }

    @Override
    protected void onAction() {
        // The preference is written first, then the shared state is set to this value.
        this.owner.preferences.setConcurrency(this.concurrency);
        this.state.select(this.concurrency);
    }

    private void syncChecked() {
        this.setChecked(this.concurrency == this.owner.getManualMode());
    }
}
