package norterex;

import java.io.DataOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes object ids to a cache file in the form that {@link ObjectIdFactory#readId} reads back.
 */
public final class NodeIdWriter {
    @NotNull
    private final ObjectIdFactory factory;

    public NodeIdWriter(@NotNull ObjectIdFactory factory) {
        this.factory = factory;
    }

    public void write(@Nullable ObjectId id, @NotNull DataOutputStream out) throws IOException {
        if (id == null) {
            out.write(new byte[factory.getRawLength()]);
        } else {
            byte[] raw = new byte[factory.getRawLength()];
            id.copyTo(raw, 0);
            out.write(raw);
        }
    }
}
