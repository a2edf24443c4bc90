package norterex;

/**
 * Whether a diff searches for the smallest set of changes or may stop early with a good enough one.
 */
public enum Tuning {
  MINIMAL, FAST;

  public static final Tuning DEFAULT = FAST;
}
