/*
 * Experimental boolean setting, true by default and applied without restart, that
 * StashOnDemandDialog checks before it adds its Discard button.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class OfferDiscardProp extends @QPropDescB(
   key = "stashOnDemand.offerDiscard",
   def = true,
   needsRestart = false,
   experimental = true,
   desc = "Specifies whether the Stash-on-demand dialog will offer a 'Discard' option."
) BooleanProperty {
}
