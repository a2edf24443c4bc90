/*
 * Setting entry bound to the unversioned-files flag. Its getter and setter read and write the
 * store, while BooleanSettingItem handles selection and refresh.
 */
package norterex;

class UnversionedFilesSettingItem extends BooleanSettingItem {
    UnversionedFilesSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore viewOptions) {
        return viewOptions.getUnversionedFiles();
    }

    @Override
    protected void setValue(ViewOptionsStore viewOptions, boolean valueEnabled) {
        viewOptions.setUnversionedFiles(valueEnabled);
    }
}
