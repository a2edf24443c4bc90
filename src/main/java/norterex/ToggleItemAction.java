package norterex;

class ToggleItemAction extends Command {
    final ChoiceState callback;
    final AiConcurrency item;
    final AiRewordingPanel owner;

    ToggleItemAction(AiRewordingPanel owner, String label, ChoiceState callback, AiConcurrency item) {
        super(label);
        this.owner = owner;
        this.callback = callback;
        this.item = item;
        this.setCheckable(true);
        this.setExclusive(true);
        this.callback.addListener((selected) -> {
            this.syncChecked();
        });
        this.syncChecked();
    }

    @Override
    protected void onAction() {
        this.owner.settings.setConcurrency(this.item);
        this.callback.select(this.item);
    }

    private void syncChecked() {
        this.setChecked(this.item == this.owner.getManualMode());
    }
}
