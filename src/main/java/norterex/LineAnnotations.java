/*
 * Immutable pair of a nullable, untyped annotation list and the non-null AnnotationTarget it
 * belongs to; both getters return the stored references unchanged.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LineAnnotations {
  private final List annotations;
  @NotNull
  private final AnnotationTarget target;

  public LineAnnotations(@Nullable List annotations, @NotNull AnnotationTarget target) {
    this.annotations = annotations;
    this.target = target;
  }

  @Nullable
  public List getAnnotations() {
    return this.annotations;
  }

  @NotNull
  public AnnotationTarget getTarget() {
    return this.target;
  }
}
