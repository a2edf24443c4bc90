/*
 * Callback-fed commit sequence; CommitWalk.walk passes one that replays a commit's children.
 */
package norterex;

import java.util.function.Consumer;

public interface CommitIterable {
  void iterate(Consumer consumer);
}
