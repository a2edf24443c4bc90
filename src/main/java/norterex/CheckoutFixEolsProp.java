/*
 * Declares the boolean setting checkout.fixEols, which defaults to true and gates line-ending
 * correction after checkout.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * EolCheckout reads it in createWithAttributes; false yields a disabled instance whose
 * fixLineEndings does nothing.
 */
class CheckoutFixEolsProp extends @QPropDescB(key = "checkout.fixEols", def = true, needsRestart = false, desc = "By default, NorteRex will fix line-endings according to `.gitattributes` subsequently to checkouts. In rare circumstances this may be an expensive operation. If so and if you are willing to skip this line-ending correction, you may disable this functionality by setting this system property to `false`.") BooleanProperty {
}
