/*
 * Shifts a GC's drawing half a unit left and back. beginShift stores the GC's current transform,
 * installs a copy translated by -0.5 in x and returns a token; endShift with that token reinstalls
 * the stored transform, and a null token does nothing. Both Transform objects are reused, so a
 * second beginShift before endShift overwrites the saved one, and dispose frees them.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransformHelper {
  private final Transform transform;
  private final Transform shiftedTransform;

  public TransformHelper(@NotNull GC gc) {
    this.transform = new Transform(gc.getDevice());
    this.shiftedTransform = new Transform(gc.getDevice());
  }

  public TransformToken beginShift(@NotNull GC gc) {
    gc.getTransform(this.transform);
    gc.getTransform(this.shiftedTransform);
    this.shiftedTransform.translate(-0.5F, 0.0F);
    gc.setTransform(this.shiftedTransform);

    return new TransformState(gc, this.transform);
  }

  public void endShift(@NotNull GC gc, @Nullable TransformToken state) {
    if (state == null) return;

    TransformState transformState = (TransformState) state;
    Assertions.check(gc == ((TransformState) state).gc);
    Assertions.check(transformState.transform == this.transform);
    gc.setTransform(this.transform);
  }

  public void dispose() {
    this.transform.dispose();
    this.shiftedTransform.dispose();
  }
}
