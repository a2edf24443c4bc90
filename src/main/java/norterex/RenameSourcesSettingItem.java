/*
 * Setting entry bound to the rename-sources flag. Its getter and setter read and write the store,
 * while BooleanSettingItem handles selection and refresh.
 */
package norterex;

class RenameSourcesSettingItem extends BooleanSettingItem {
    RenameSourcesSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore viewOptions) {
        return viewOptions.getRenameSources();
    }

    @Override
    protected void setValue(ViewOptionsStore viewOptions, boolean valueEnabled) {
        viewOptions.setRenameSources(valueEnabled);
    }
}
