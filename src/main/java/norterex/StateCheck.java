/*
 * Declares a single no-argument check, isApplicable, that implementers answer.
 */
package norterex;

public interface StateCheck {
	boolean isApplicable();
}
