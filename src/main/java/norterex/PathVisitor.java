package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the segments of the lines that a graph layer draws, and draws them as paths.
 */
interface PathVisitor {
    void addSegment(@NotNull PathSegment segment, @NotNull PointMapper mapper);

    void render(GraphLayer layer, List paths);

    /**
     * point is filled in place rather than returned.
     */
    void getCurrentPoint(float[] point);

    void moveTo(float x, float y);
}
