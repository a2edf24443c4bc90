/*
 * Setting entry bound to the unchanged-files flag. Its getter and setter read and write the store,
 * while BooleanSettingItem handles selection and refresh.
 */
package norterex;

class UnchangedFilesSettingItem extends BooleanSettingItem {
    UnchangedFilesSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore viewOptions) {
        return viewOptions.getUnchangedFiles();
    }

    @Override
    protected void setValue(ViewOptionsStore viewOptions, boolean valueEnabled) {
        viewOptions.setUnchangedFiles(valueEnabled);
    }
}
