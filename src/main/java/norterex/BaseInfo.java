package norterex;

/**
 * A pair of two values, as {@link ApiPair}.
 */
public class BaseInfo<A, B> extends ApiPair<A, B> {
    public BaseInfo(A first, B second) {
        super(first, second);
    }
}
