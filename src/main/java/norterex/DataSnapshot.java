/*
 * Read view of a snapshot: its items, keyed datapoints and schema.
 */
package norterex;

import java.util.List;
import java.util.Map;

interface DataSnapshot {
    List getItems();

    Map getDatapoints();

    DatapointSchema getDescriptor();
}
