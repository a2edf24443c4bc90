package norterex;

/**
 * How tokens are compared: whether case and the amount of white space matter.
 */
record ComparisonOptions(boolean ignoreCase, boolean ignoreWhitespace) {
}
