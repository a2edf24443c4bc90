/*
 * Supplies a key's default string, shown as a hint beside settings fields.
 */
package norterex;

public interface DefaultValueProvider
{
  String getDefaultString(ConfigKey key);
}
