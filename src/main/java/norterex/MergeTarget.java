/*
 * Lists the three ways the merge dialog can resolve a pull request.
 */
package norterex;

public enum MergeTarget
{
  LOCAL, SERVER, CLOSE
}
