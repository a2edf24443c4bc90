package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the drawn commit graph: the commit it shows and the lanes ({@link GraphLayer}s) that touch it.
 */
public abstract class LaneNode implements RowState {
    private final Object owner;
    private final Set<GraphLayer> layers = new LinkedHashSet<>();
    private int rowIndex = -1;

    protected LaneNode(@NotNull Object owner) {
        this.owner = owner;
    }

    @NotNull
    public Object getOwner() {
        return owner;
    }

    /** The object the row shows. */
    @NotNull
    public Object getValue() {
        return owner;
    }

    /** What identifies the row: the object it shows. */
    @NotNull
    public Object getId() {
        return owner;
    }

    /**
     * The commit this row shows.
     */
    @NotNull
    public Object getCommit() {
        return owner;
    }

    @NotNull
    public Set<GraphLayer> getLayers() {
        return layers;
    }

    /**
     * The lanes that start or end at this row.
     */
    @NotNull
    public Set<GraphLayer> getEdges() {
        final Set<GraphLayer> edges = new LinkedHashSet<>();
        for (GraphLayer layer : layers) {
            if (layer.getSource() == this || layer.getTarget() == this) {
                edges.add(layer);
            }
        }
        return edges;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /** The column the row's commit is drawn in: that of a lane leaving it, else of a lane ending at it. */
    public int getLane() {
        for (GraphLayer layer : layers) {
            if (layer.getSource() == this) {
                return layer.getPosition(this, Side.BOTTOM);
            }
        }
        for (GraphLayer layer : layers) {
            if (layer.getTarget() == this) {
                return layer.getPosition(this, Side.TOP);
            }
        }
        return 0;
    }

}
