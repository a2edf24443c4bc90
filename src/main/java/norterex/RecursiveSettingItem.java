/*
 * Setting entry bound to the recursive flag. Its getter and setter read and write the store, while
 * BooleanSettingItem handles selection and refresh.
 */
package norterex;

class RecursiveSettingItem extends BooleanSettingItem {
    RecursiveSettingItem(ViewOptionsStore option, SettingHost host, SettingsOwner owner) {
        super(option, host, owner);
    }

    @Override
    protected boolean getValue(ViewOptionsStore option) {
        return option.getRecursive();
    }

    @Override
    protected void setValue(ViewOptionsStore option, boolean value) {
        option.setRecursive(value);
    }
}
