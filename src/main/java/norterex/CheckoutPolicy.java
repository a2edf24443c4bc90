/*
 * A single yes-or-no decision passed along to the checkout tasks.
 */
package norterex;

public interface CheckoutPolicy {

  boolean shouldProceed();
}
