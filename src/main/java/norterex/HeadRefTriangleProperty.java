/*
 * Boolean preference, on by default and read without a restart, that also accepts an alternate
 * key; BranchRefRenderer reads it to decide on the head-ref triangle.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class HeadRefTriangleProperty extends @QPropDescB(
  key = "log.graph.draw.headRefWithTriangle",
  def = true,
  needsRestart = false,
  alternates = "log.graph.drawHeadRefWithTriangle",
  desc = "If set to `true`, the current branch (HEAD) will be drawn with a triangle. If set to `false`, the branch will be drawn without the triangle."
) BooleanProperty {
}
