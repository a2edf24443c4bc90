/*
 * Holds the two settings that decide which refs a ref list shows: a persisted show-tags flag and
 * an optional name predicate. Each change to either notifies the listeners registered through
 * addListener. getFilteredRefs collects the snapshot's pointer, tags and favorite refs. It also
 * collects symbolic refs when tags are shown or a filter is set, then keeps those whose filter key
 * passes the predicate. matchesFilter applies the same naming rules to a bare Branch.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefFilter {
   private final ChoiceState<RefFilter> listeners;
   private final Preferences settings;
   private boolean showTags;
   /**
    * Null means no name filtering; setFilter compares predicates by reference, not by behaviour.
    */
   @Nullable
   private Predicate<String> filter;

   /**
    * Local refs are matched by full name; all other refs are matched by short name, with tags
    * prefixed by "tags/".
    */
   public static String getFilterKey(@NotNull RefData ref) {
      boolean usesFullName = ref instanceof LocalRef;
      return getFilterName(ref.getBranch(), usesFullName);
   }

   public RefFilter(@NotNull Preferences settings) {
      this.listeners = new ChoiceState<>();
      this.settings = settings;
      this.showTags = settings.getBoolean("std.refs.showTags", false);
   }

   public boolean getShowTags() {
      return this.showTags;
   }

   /**
    * Listeners are fired on every call, even when the value is unchanged; the value is then
    * written to the preference key the constructor reads.
    */
   public void setShowTags(boolean showTags) {
      this.showTags = showTags;
      this.listeners.fire(this);
      this.settings.putBoolean("std.refs.showTags", showTags);
   }

   /**
    * Must run on the UI thread; a new predicate instance fires listeners even if it tests the same
    * way as the old one.
    */
   public void setFilter(@Nullable Predicate<String> filter) {
      UiThread.checkThread();
      if (filter != this.filter) {
         this.filter = filter;
         this.listeners.fire(this);
      }
   }

   public void addListener(@NotNull SourceChangeListener<RefFilter> listener) {
      this.listeners.add(listener);
   }

   public Set<RefData> getFilteredRefs(@NotNull RefSnapshot ops) {
      Set<RefData> result = new HashSet<>();
      // Symbolic refs are left out unless tags are shown or a filter is active; the HashSet
      // collapses refs that appear in more than one source.
      Collection<RefData> allWithTags = Lists.concat(new Collection[]{ops.getPointer() != null ? Lists.concat(new RefPredicates[]{ops.getPointer()}) : Collections.emptyList(), ops.getTags(), ops.getFavoriteRefs(), this.showTags || this.filter != null ? ops.getSymbolicRefs() : Collections.emptyList()});

      for (RefData ref : allWithTags) {
         if (this.filter == null || this.filter.test(getFilterKey(ref))) {
            result.add(ref);
         }
      }

      return result;
   }

   /**
    * With no filter, every non-tag branch matches; with a filter, the branch's own usesFullName
    * picks the name that is tested.
    */
   public boolean matchesFilter(Branch branch) {
      if (this.filter == null) {
         return !branch.isTag();
      } else {
         String name = getFilterName(branch, branch.usesFullName());
         return this.filter.test(name);
      }
   }

   private static String getFilterName(Branch branch, boolean usesFullName) {
      if (usesFullName) {
         return branch.getFullName();
      } else {
         // For example, a tag named v1 yields "tags/v1", while a branch named main yields "main".
         return branch.isTag() ? "tags/" + branch.getName() : branch.getName();
      }
   }
}
