/*
 * Declares the "branch.otherRefs" string setting, default "notes", which BranchListing splits on
 * ";" into extra ref namespaces.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class OtherRefsProp extends com.miratra.q.core.prop.@QPropDescS(
		key =  "branch.otherRefs",
		def = "notes",
		desc = "Use this option to configure additional other refs to be displayed "
				+ "in the Branches view; the default value is notes. To include "
				+ "e.g. archive-refs, set to `notes;archive`."
) StringProp {
}
