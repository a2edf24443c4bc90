/*
 * Declares the boolean property status.sparseCheckout, which defaults to true and takes effect
 * without a restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanPropertyDescriptor;
import com.miratra.q.core.prop.QPropDescB;

final class BoolProp extends @QPropDescB(key = "status.sparseCheckout", def = true, needsRestart = false, desc = "If set to `false`, the status scan leaves the sparse-checkout patterns of a repository out of account.") BooleanPropertyDescriptor {
}
