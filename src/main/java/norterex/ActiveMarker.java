/*
 * Empty object stored as a map value to flag a repository as active.
 */
package norterex;

class ActiveMarker {
    protected ActiveMarker() {
    }
}
