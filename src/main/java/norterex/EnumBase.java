/*
 * Base for named constants whose toString returns the name given at construction.
 */
package norterex;

public abstract class EnumBase {
    private final String name;

    protected EnumBase(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
