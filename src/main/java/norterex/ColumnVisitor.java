/*
 * Callback taking a column renderer and a rectangle as x, y, width, height.
 */
package norterex;

interface ColumnVisitor {
    void iterate(AbstractLogColumnRenderer renderer, int x, int y, int width, int height);
}
