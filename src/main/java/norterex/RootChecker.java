/*
 * A single-method check that answers, for a RootPath, whether it is a root.
 */
package norterex;

public interface RootChecker {
  boolean isRoot(RootPath path);
}
