package norterex;

import norterex.PropertyBase;
import com.miratra.q.core.prop.QPropDescB;

////////////////////////////////////////////////////////////////////////////////////////////////////

class MakeNameUniqueOption
  extends @QPropDescB(
  key = "repository.makeNameUnique",
  def = false,
  needsRestart = false,
  desc =
  "When creating a new or adding a yet unknown repository to NorteRex, e.g. by dropping a directory onto the " +
  "*Repositories* view, NorteRex will use the directory name as name for the repository. This could lead to "  +
  "equally named repositories. When setting this option to `true`, NorteRex will append number suffixes to ensure "  +
  "that the new repository names don't collide with already existing ones."
) PropertyBase
{
}
