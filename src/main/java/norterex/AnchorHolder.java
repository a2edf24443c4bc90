package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the anchor a log is to show once it is loaded.
 */
public interface AnchorHolder {
    @Nullable
    Anchor getAnchor();
}
