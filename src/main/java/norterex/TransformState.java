/*
 * Holds a graphics context and a transform together as a transform token.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.jetbrains.annotations.NotNull;

final class TransformState implements TransformToken {
  final GC gc;
  final Transform transform;

  TransformState(@NotNull GC gc, @NotNull Transform transform) {
    this.gc = gc;
    this.transform = transform;
  }
}
