package norterex;

/**
 * How many commits the branch HEAD points to is ahead of and behind the branch it tracks.
 */
public record HeadTracking(boolean tracking, int ahead, int behind) {
    public enum Status {
        UNTRACKED, UP_TO_DATE, PUSHABLE, PULLABLE, DIVERGED
    }

    public Status getStatus() {
        if (!tracking) {
            return Status.UNTRACKED;
        }
        if (behind > 0) {
            return ahead > 0 ? Status.DIVERGED : Status.PULLABLE;
        }
        return ahead > 0 ? Status.PUSHABLE : Status.UP_TO_DATE;
    }
}
