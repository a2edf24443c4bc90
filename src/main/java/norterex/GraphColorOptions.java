package norterex;

import com.miratra.q.core.prop.BooleanProp;

/**
 * The options of how the lines of the commit graph are colored.
 */
final class GraphColorOptions {
  static final BooleanProp colorByRef = new ColorByRefProp();

  private GraphColorOptions() {
  }
}
