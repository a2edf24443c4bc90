/*
 * Immutable holder of a provider's refresh-state icons. The large set has refresh, failure and
 * warning images. The small set has a refresh image, failure and warning cell layouts, and an
 * optional info image.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status icons of a hosting provider for its refresh state, small and large.
 */
public final class ProviderFeatures implements LinkFactory {
    @NotNull
    private final Image smallRefresh;
    @NotNull
    private final CellLayout smallFailure;
    @NotNull
    private final CellLayout smallWarning;
    /**
     * The only optional icon; every other field is marked not null.
     */
    @Nullable
    private final Image smallInfo;
    @NotNull
    private final Image largeRefresh;
    @NotNull
    private final Image largeFailure;
    @NotNull
    private final Image largeWarning;

    /**
     * Only stores the references; the images are neither copied nor disposed here.
     */
    public ProviderFeatures(@NotNull Image smallRefresh, @NotNull CellLayout smallFailure, @NotNull CellLayout smallWarning, @Nullable Image smallInfo,
                            @NotNull Image largeRefresh, @NotNull Image largeFailure, @NotNull Image largeWarning) {
        this.smallRefresh = smallRefresh;
        this.smallFailure = smallFailure;
        this.smallWarning = smallWarning;
        this.smallInfo = smallInfo;
        this.largeRefresh = largeRefresh;
        this.largeFailure = largeFailure;
        this.largeWarning = largeWarning;
    }
}
