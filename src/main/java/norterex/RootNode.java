/*
 * Hidden tree root at depth -1 with kind 0, so top-level depth-0 nodes pass RefNode's depth check.
 */
package norterex;

final class RootNode extends RefNode {

    public RootNode() {
        super(null, -1, 0);
    }

    // Overridden methods
    @Override
    public String toString() {
        return "Root";
    }
}
