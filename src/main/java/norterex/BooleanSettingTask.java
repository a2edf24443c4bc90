/*
 * A settings task that, when run, sets one boolean key on the given preferences' store and returns
 * null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class BooleanSettingTask implements SettingsTask {

	final String key;
	final boolean value;
	final AiPreferences field;

	BooleanSettingTask(AiPreferences field, String key, boolean value) {
		this.field = field;
		this.key = key;
		this.value = value;
	}

	@Nullable
	@Override
	public Object run() {
		this.field.store.setBoolean(this.key, this.value);
		return null;
	}

}
