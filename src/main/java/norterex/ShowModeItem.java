/*
 * Checkable popup item that switches the pull request show mode and then saves the settings.
 */
package norterex;

class ShowModeItem extends Command {

    final ShowMode selectedMode;
    final ShowMode itemMode;
    final HistoryPopupProvider provider;

    ShowModeItem(HistoryPopupProvider provider, String label, ShowMode selectedMode, ShowMode itemMode) {
        super(label);
        this.provider = provider;
        this.selectedMode = selectedMode;
        this.itemMode = itemMode;
        this.setCheckable(true);
        this.setEnabled(true);
        // selectedMode holds the mode this item applies and itemMode holds the mode in effect when
        // the menu was built, so the check marks the current mode.
        this.setChecked(selectedMode == itemMode);
    }

    @Override
    protected void perform() {
        this.provider.view.filterSettings.setShowMode(this.selectedMode);
        // Saved right after the change so the choice persists.
        this.provider.view.settings.save("settings.preferences");
    }
}
