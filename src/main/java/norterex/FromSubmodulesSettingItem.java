/*
 * Setting entry bound to the from-submodules flag. Its getter and setter read and write the store,
 * while BooleanSettingItem handles selection and refresh.
 */
package norterex;

class FromSubmodulesSettingItem extends BooleanSettingItem {
    FromSubmodulesSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore viewOptions) {
        return viewOptions.getFromSubmodules();
    }

    @Override
    protected void setValue(ViewOptionsStore viewOptions, boolean valueEnabled) {
        viewOptions.setFromSubmodules(valueEnabled);
    }
}
