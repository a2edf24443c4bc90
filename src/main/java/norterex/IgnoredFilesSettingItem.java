/*
 * Setting entry bound to the ignored-files flag. Its getter and setter read and write the store,
 * while BooleanSettingItem handles selection and refresh.
 */
package norterex;

class IgnoredFilesSettingItem extends BooleanSettingItem {
    IgnoredFilesSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore viewOptions) {
        return viewOptions.getIgnoredFiles();
    }

    @Override
    protected void setValue(ViewOptionsStore viewOptions, boolean valueEnabled) {
        viewOptions.setIgnoredFiles(valueEnabled);
    }
}
