package norterex;

/**
 * Why a compare runs: the first or a complete compare, or a refresh that keeps the view's position.
 */
public enum CompareTrigger {
    FULL,
    REFRESH
}
