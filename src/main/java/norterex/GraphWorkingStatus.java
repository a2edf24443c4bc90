/*
 * An enum of three constants, unclear, clean and modified, for a graph's working status.
 */
package norterex;

public enum GraphWorkingStatus {
  unclear, clean, modified;
}
