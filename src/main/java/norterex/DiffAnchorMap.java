package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of one side of a diff view that the anchors of the change list are placed at.
 */
public final class DiffAnchorMap {
    @NotNull
    final List keys;
    private final Map<AnchorKey, AnchorInfo> infos = new HashMap<>();

    public DiffAnchorMap(@NotNull List keys) {
        this.keys = keys;
    }

    @Nullable
    public AnchorInfo get(@NotNull AnchorKey key) {
        return infos.get(key);
    }

    public void put(@NotNull AnchorKey key, int lineNo, int keyIndex, int length) {
        infos.put(key, new AnchorInfo(lineNo, keyIndex, length));
    }
}
