/*
 * Immutable holder of a ContextRef, an ObjectId and an ObjectType, set once in the constructor and
 * read back through getters; nulls are accepted unchecked.
 */
package norterex;

public class Triplet {

    private final ContextRef first;
    private final ObjectId second;
    private final ObjectType third;

    public Triplet(ContextRef first, ObjectId second, ObjectType third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public ContextRef getFirst() {
        return first;
    }

    public ObjectId getSecond() {
        return second;
    }

    public ObjectType getThird() {
        return third;
    }

}
