/*
 * Hook for asserting that code runs on an expected thread; NONE performs no check.
 */
package norterex;

public interface ThreadChecker
{
  void assertThread();

  ThreadChecker NONE = () -> {};
}
