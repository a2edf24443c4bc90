package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescB;

////////////////////////////////////////////////////////////////////////////////////////////////////

class SuggestGroupOption
  extends @QPropDescB(
  key = "repository.suggestMostAppropriateGroup",
  def = false,
  needsRestart = false,
  desc =
  "If creating a new or adding a yet unknown repository and this option is set to `true`, NorteRex will try to put " +
  "this repository to this unambiguous repository group that contains other repositories from this directory. " +
  "If this is not possible, because there was not unambiguous group for this directory, or if this option has been " +
  "set to `false`, NorteRex tries to put it into the currently selected group or the group of the currently selected repository."
) PropertyBase
{
}
