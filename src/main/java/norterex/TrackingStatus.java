package norterex;

/**
 * How a local branch relates to the branch it tracks.
 */
public final class TrackingStatus {
    private final boolean tracking;
    private final boolean differentName;
    private final boolean broken;
    private final boolean configMissing;

    /**
     * @param tracking      whether the branch tracks an upstream branch
     * @param differentName whether the upstream branch has another name than the branch
     * @param broken        whether the configured upstream branch does not exist
     * @param configMissing whether the tracking is not configured for the branch
     */
    public TrackingStatus(boolean tracking, boolean differentName, boolean broken, boolean configMissing) {
        this.tracking = tracking;
        this.differentName = differentName;
        this.broken = broken;
        this.configMissing = configMissing;
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean hasDifferentName() {
        return differentName;
    }

    public boolean isBroken() {
        return broken;
    }

    public boolean isConfigMissing() {
        return configMissing;
    }
}
