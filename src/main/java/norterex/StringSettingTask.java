/*
 * A settings task that, when run, sets one string key on the given preferences' store and returns
 * null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class StringSettingTask implements SettingsTask {

	final String key;
	final String value;
	final AiPreferences field;

	StringSettingTask(AiPreferences field, String key, String value) {
		this.field = field;
		this.key = key;
		this.value = value;
	}

	@Nullable
	@Override
	public Object run() {
		this.field.store.setString(this.key, this.value);
		return null;
	}
	
}
