/*
 * Per-notes-ref state: three note indexes plus the last loaded notes table, which starts at
 * RepoView.DEFAULT.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class RepoCache {
    final Map byKey = new HashMap();
    final Map byDiffKey = new HashMap();
    final Map byHash = new HashMap();
    RepoView diffState;

    RepoCache() {
        this.diffState = RepoView.DEFAULT;
    }
}
