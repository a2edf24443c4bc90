/*
 * Maps an index into another numbering and reads the value at an index.
 */
package norterex;

public interface IndexMapper {
    int mapIndex(int index);

    IndexValue valueAt(int index);
}
