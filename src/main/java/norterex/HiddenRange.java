package norterex;

/**
 * Unchanged lines of a diff that are collapsed into one displayed line: how many and which line keys.
 */
final class HiddenRange {
    final int count;
    final int fromKey;
    final int toKey;

    HiddenRange(int count, int fromKey, int toKey) {
        this.count = count;
        this.fromKey = fromKey;
        this.toKey = toKey;
    }
}
