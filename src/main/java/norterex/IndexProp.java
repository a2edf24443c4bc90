package norterex;

import com.miratra.q.core.prop.BooleanPropertyDescriptor;
import com.miratra.q.core.prop.QPropDescB;

final class IndexProp extends @QPropDescB(key = "status.fastIndexCheck", def = true, needsRestart = false, desc = "If set to `true`, files whose size and modification time match their index entry are taken as unchanged without reading their content.") BooleanPropertyDescriptor {
}
