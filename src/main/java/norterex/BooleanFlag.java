package norterex;

/**
 * A mutable boolean, e.g. to be set from within a lambda.
 */
public final class BooleanFlag {
    private boolean value;

    public BooleanFlag() {
        this(false);
    }

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public boolean getValue() {
        return value;
    }

    public boolean isSet() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
