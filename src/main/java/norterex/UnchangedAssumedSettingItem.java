/*
 * Setting entry bound to the unchanged-assumed flag. Its getter and setter read and write the
 * store, while BooleanSettingItem handles selection and refresh.
 */
package norterex;

class UnchangedAssumedSettingItem extends BooleanSettingItem {
    UnchangedAssumedSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore viewOptions) {
        return viewOptions.getUnchangedAssumed();
    }

    @Override
    protected void setValue(ViewOptionsStore viewOptions, boolean valueEnabled) {
        viewOptions.setUnchangedAssumed(valueEnabled);
    }
}
