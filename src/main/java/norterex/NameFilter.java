/*
 * Checks names two ways: by throwing ValidationException, or by a yes/no answer.
 */
package norterex;

public interface NameFilter {
    void validateName(String name) throws ValidationException;

    boolean accepts(String name);
}
