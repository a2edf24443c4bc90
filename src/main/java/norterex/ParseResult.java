package norterex;

/**
 * Five values produced together; the commit node cache reads them by the names of its parsed parts.
 */
final class ParseResult {
    final Object first;
    final Object second;
    final Object third;
    final Object fourth;
    final Object fifth;

    final Object nodes;
    final Object firstParents;
    final Object secondParents;
    final Object hasExtraParents;
    final Object extraParents;

    ParseResult(Object first, Object second, Object third, Object fourth, Object fifth) {
        this.first = this.nodes = first;
        this.second = this.firstParents = second;
        this.third = this.secondParents = third;
        this.fourth = this.hasExtraParents = fourth;
        this.fifth = this.extraParents = fifth;
    }
}
