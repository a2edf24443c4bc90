package norterex;

/**
 * A line of an attributes or ignore file that does not make a usable rule.
 */
public class InvalidRuleException extends RuntimeException {
}
