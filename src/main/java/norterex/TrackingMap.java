package norterex;

import java.util.IdentityHashMap;

// Keys are compared by identity: each open repository instance is tracked on its own
class TrackingMap<K, V> extends IdentityHashMap<K, V> {
}
