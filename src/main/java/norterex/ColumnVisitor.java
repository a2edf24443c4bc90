package norterex;

interface ColumnVisitor {
    void iterate(GraphColumnRenderer2 renderer, int x, int y, int width, int height);
}
