/*
 * Three ways to proceed, passed to StashOperationRunner.runOperation.
 */
package norterex;

public enum ProceedOption {
   no,
   noButIgnoreUntracked,
   yes;
}
