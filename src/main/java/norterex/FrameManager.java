package norterex;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The windows of the application that are open, in the order they were opened.
 */
public final class FrameManager {
    private final List<ContentFrame> frames = new CopyOnWriteArrayList<>();

    public void add(@NotNull ContentFrame frame) {
        frames.add(frame);
    }

    public void remove(@NotNull ContentFrame frame) {
        frames.remove(frame);
    }

    @NotNull
    public List<ContentFrame> getFrames() {
        return Collections.unmodifiableList(frames);
    }
}
