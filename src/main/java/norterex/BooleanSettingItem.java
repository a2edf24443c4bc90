/*
 * Provides a checkable setting entry that mirrors one boolean flag of a ViewOptionsStore.
 * Subclasses supply only the getter and setter, and the static factories build each concrete
 * entry. update copies the stored flag into the selection state. toggle flips the selection,
 * writes it back to the store and asks the owner to refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BooleanSettingItem extends SettingItem {
    /**
     * Options store read by update and written by toggle; every getValue and setValue call made
     * here receives this same store.
     */
    private final ViewOptionsStore setting;
    private final SettingsOwner owner;

    protected abstract boolean getValue(ViewOptionsStore options);

    protected abstract void setValue(ViewOptionsStore options, boolean value);

    public static SettingItem createRecursiveItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new RecursiveSettingItem(option, control, cb);
    }

    public static SettingItem createFromSubmodulesItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new FromSubmodulesSettingItem(option, control, cb);
    }

    public static SettingItem createIgnoredFilesItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new IgnoredFilesSettingItem(option, control, cb);
    }

    public static SettingItem createRenameSourcesItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new RenameSourcesSettingItem(option, control, cb);
    }

    public static SettingItem createSkippedItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new SkippedSettingItem(option, control, cb);
    }

    public static SettingItem createUnversionedFilesItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new UnversionedFilesSettingItem(option, control, cb);
    }

    public static SettingItem createUnchangedFilesItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new UnchangedFilesSettingItem(option, control, cb);
    }

    public static SettingItem createUnchangedAssumedItem(ViewOptionsStore option, SettingHost control, SettingsOwner cb) {
        return new UnchangedAssumedSettingItem(option, control, cb);
    }

    /**
     * The store and owner are assigned and the entry is made checkable before init() runs, so
     * anything reached from init can already use them.
     */
    BooleanSettingItem(@NotNull ViewOptionsStore option, @NotNull SettingHost control, @NotNull SettingsOwner cb) {
        super(control);
        this.setting = option;
        this.owner = cb;
        this.setCheckable(true);
        this.init();
    }

    /**
     * Selection is refreshed from the store first; the result is always true because checkState
     * returns true for any store.
     */
    protected boolean update(@NotNull SettingHost element) {
        this.setSelected(this.getValue(this.setting));
        return this.checkState(this.setting);
    }

    @Override
    protected boolean isApplicable() {
        return true;
    }

    private boolean checkState(ViewOptionsStore option) {
        return true;
    }

    /**
     * The new value is the inverse of the current selection, so a selected entry becomes false. It
     * is written to the store before the UI state is set, and refresh comes last so the owner sees
     * the changed option.
     */
    protected final void toggle(@NotNull SettingHost item) {
        boolean valueEnabled = !this.isSelected();
        this.setValue(this.setting, valueEnabled);
        this.setSelected(valueEnabled);
        this.owner.refresh();
    }
}
