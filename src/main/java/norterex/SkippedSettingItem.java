/*
 * Setting entry bound to the skipped flag. Its getter and setter read and write the store, while
 * BooleanSettingItem handles selection and refresh.
 */
package norterex;

class SkippedSettingItem extends BooleanSettingItem {
    SkippedSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore viewOptions) {
        return viewOptions.getSkipped();
    }

    @Override
    protected void setValue(ViewOptionsStore viewOptions, boolean valueEnabled) {
        viewOptions.setSkipped(valueEnabled);
    }
}
