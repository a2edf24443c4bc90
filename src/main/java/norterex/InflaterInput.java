/*
 * Callbacks that supply input to an Inflater and learn how many bytes it consumed.
 */
package norterex;

import java.io.IOException;
import java.util.zip.Inflater;

public interface InflaterInput {
    boolean fillInput(Inflater inflater) throws IOException;
    void setInput(Inflater inflater);
    void onBytesConsumed(long amount);
}
