/*
 * Holds a single immutable string in a package-visible field.
 */
package norterex;

class NamedValue {
	final String value;

	public NamedValue(String value) {
		super();
		this.value = value;
	}
}
