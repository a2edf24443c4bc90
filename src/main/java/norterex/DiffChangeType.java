/*
 * Change kinds assigned to raw diff entries; copies count as ADD.
 */
package norterex;

public enum DiffChangeType
{
  IGNORE,
  ADD,
  DELETE,
  MODIFY,
  RENAME
}
