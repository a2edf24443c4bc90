/*
 * Pairs a UnionNode with its creation ID; parent links point to these.
 */
package norterex;

class UnionLink {
    final int id;
    final UnionNode owner;

    public UnionLink(final int id, final UnionNode owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return owner.toString();
    }
}
