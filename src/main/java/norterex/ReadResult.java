/*
 * Pairs two results, adding nothing to ApiPair but its own type name.
 */
package norterex;

public class ReadResult<A, B> extends ApiPair<A, B> {
    public ReadResult(A first, B second) {
        super(first, second);
    }
}
