/*
 * Two-level index from an ObjectId key to a map of FilePath to a list, with both levels created
 * lazily on request. getSubKeys and getList never create entries. findList with create set to true
 * is the path that fills the registry.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class KeyedListRegistry {
    private final Map byKey = new HashMap();
    final Map extras = new HashMap();

    protected Set allKeys() {
        return Collections.unmodifiableSet(this.byKey.keySet());
    }

    protected Set getSubKeys(ObjectId key) {
        Map map = this.findMap(key, false);
        // Returns the inner map's live key set rather than a copy, unlike allKeys, which wraps its
        // set in an unmodifiable view.
        return map == null ? Collections.emptySet() : map.keySet();
    }

    @NotNull
    protected List getList(ObjectId key, FilePath path) {
        List list = this.findList(key, path, false);
        // Copies the stored list, so callers can change the result without touching the registry.
        return list == null ? Collections.emptyList() : new ArrayList(list);
    }

    @Nullable
    private Map findMap(ObjectId key, boolean create) {
        Map map = (Map)this.byKey.get(key);
        if (map == null) {
            if (!create) {
                return null;
            }

            map = new HashMap();
            this.byKey.put(key, map);
        }

        return map;
    }

    @Nullable
    final List findList(ObjectId key, FilePath path, boolean create) {
        Map map = this.findMap(key, create);
        if (map == null) {
            // findMap returns null only when create is false, so this check holds on this branch.
            Assertions.check(!create);
            return null;
        } else {
            List list = (List)map.get(path);
            if (list == null) {
                if (!create) {
                    return null;
                }

                list = new ArrayList();
                map.put(path, list);
            }

            return list;
        }
    }

}
