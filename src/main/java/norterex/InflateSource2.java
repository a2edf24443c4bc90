package norterex;

import java.io.IOException;
import java.util.zip.Inflater;

public interface InflateSource2 {
    boolean fillInput(Inflater inflater) throws IOException;
    void setInput(Inflater inflater);
    void onBytesConsumed(long amount);
}
