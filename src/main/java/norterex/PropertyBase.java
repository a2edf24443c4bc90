/*
 * Abstract subclass of SettingsProvider that adds no members of its own.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

public abstract class PropertyBase extends SettingsProvider {
}
