/*
 * Gives each model state a process-wide serial from one shared atomic counter and records the
 * serial it was derived from, where -1 marks a root with no parent.
 */
package norterex;

import java.util.concurrent.atomic.AtomicInteger;

class ModelVersion {
  private static final AtomicInteger counter = new AtomicInteger();
  private final long serial;
  private final long parentSerial;

  public static ModelVersion next() {
    return new ModelVersion(counter.incrementAndGet(), -1L);
  }

  private ModelVersion(long serial, long parentSerial) {
    this.serial = serial;
    this.parentSerial = parentSerial;
  }

  @Override
  public String toString() {
    // Prints serial[parent]; for example, version 5 derived from 3 prints 5[3], and a root prints
    // 5[-1].
    return this.serial + "[" + this.parentSerial + "]";
  }

  public ModelVersion derive() {
    return new ModelVersion(counter.incrementAndGet(), this.serial);
  }
}
