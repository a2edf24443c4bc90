/*
 * Walks a ContextRef one first level at a time. Each next call returns the current first level and
 * keeps the remainder, until the remainder is empty and null comes back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathSegmentCursor {
   @NotNull
   ContextRef path;

   public PathSegmentCursor(@NotNull ContextRef path) {
      this.path = path;
   }

   @Nullable
   public ContextRef next() {
      if(this.path.isEmpty()) {
         return null;
      } else {
         ContextRef first = (ContextRef)Assertions.notNull(this.path.getFirstLevel());
         this.path = this.path.skipFirst(first);
         return first;
      }
   }
}
