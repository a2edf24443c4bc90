/*
 * Output side of inflation: receives inflated bytes and reports how much space is left.
 */
package norterex;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

interface InflateBuffer {
    int inflateInto(Inflater inflater) throws DataFormatException;
    int available();
}
