/*
 * Callback that finishes a window close; the flag tells whether to exit instead.
 */
package norterex;

public interface CloseOrExitHandler
{
  void closeOrExit(boolean toExit);
}
