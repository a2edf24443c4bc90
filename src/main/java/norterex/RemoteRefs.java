/*
 * Refs read from a remote: object ids by ref, plus symbolic refs.
 */
package norterex;

import java.util.Map;
import java.util.Set;

public interface RemoteRefs {
    Set getRefNames();

    Map getRefs();

    Map getSymbolicRefs();
}
