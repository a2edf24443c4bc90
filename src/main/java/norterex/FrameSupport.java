package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the repository windows share: the commands they offer and where they keep their state.
 */
public final class FrameSupport {
    @NotNull
    private final FrameCommands frameCommands;

    public FrameSupport(@NotNull Preferences preferences) {
        this.frameCommands = new FrameCommands(new WindowStateStore(preferences.getSection("window")));
    }

    @NotNull
    public FrameCommands getFrameCommands() {
        return frameCommands;
    }
}
