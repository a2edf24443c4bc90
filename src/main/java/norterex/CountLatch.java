package norterex;

/**
 * A latch that opens once: {@link #countDown()} opens it and releases all who {@link #await()} it.
 */
final class CountLatch {
    private boolean open;

    CountLatch(boolean open) {
        this.open = open;
    }

    synchronized void countDown() {
        open = true;
        notifyAll();
    }

    synchronized void await() throws InterruptedException {
        while (!open) {
            wait();
        }
    }
}
