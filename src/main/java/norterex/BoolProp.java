package norterex;

import com.miratra.q.core.prop.BooleanPropertyDescriptor;
import com.miratra.q.core.prop.QPropDescB;

final class BoolProp extends @QPropDescB(key = "status.detailed", def = true, needsRestart = false, desc = "If set to `false`, the status scan neither checks untracked directories against the ignore rules nor evaluates the Git LFS state of files.") BooleanPropertyDescriptor {
}
