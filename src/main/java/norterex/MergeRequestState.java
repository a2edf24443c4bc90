/*
 * Maps merge request state strings to constants, falling back to UNKNOWN.
 */
package norterex;

public enum MergeRequestState {
    UNKNOWN("unknown"),
    OPENED("opened"),
    CLOSED("closed");

    private final String value;

    public static MergeRequestState fromValue(String value) {
        for (var v : values()) {
            if (v.value.equals(value)) return v;
        }
        // Any string that matches no constant, null included, gives UNKNOWN, because
        // String.equals(null) is false.
        return UNKNOWN;
    }

    MergeRequestState(String value) {
        this.value = value;
    }
}
