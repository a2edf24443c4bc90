package norterex;

import java.util.concurrent.Semaphore;

/**
 * Lets one refresh run at a time; the others wait at the gate, in arrival order when it is fair.
 */
final class RefreshGate {
  private final Semaphore semaphore;

  RefreshGate(boolean fair) {
    semaphore = new Semaphore(1, fair);
  }

  void acquire() {
    semaphore.acquireUninterruptibly();
  }

  void release() {
    semaphore.release();
  }
}
