package norterex;

/**
 * Reads a stream and makes a result of it, as a {@link StreamMapper} operation.
 */
@FunctionalInterface
public interface IoStreamOperation extends IoStreamFunction {
}
