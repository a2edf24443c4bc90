package norterex;

/**
 * A diff was larger than the configured limit, so it was not read to its end.
 */
public class DiffSizeExceeded extends PatchParseException {
    public DiffSizeExceeded(long limit) {
        super("Diff exceeds the limit of " + limit + " bytes.");
    }
}
