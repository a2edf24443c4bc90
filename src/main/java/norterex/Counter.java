package norterex;

/**
 * A mutable int, e.g. to count in a lambda or to record the largest of several values.
 */
public final class Counter {
    private int value;

    public Counter() {
    }

    public Counter(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public int value() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }

    /** Adds one and returns the new value. */
    public int increment() {
        return ++value;
    }

    /** Keeps the larger of the current and the given value. */
    public void record(int value) {
        this.value = Math.max(this.value, value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
