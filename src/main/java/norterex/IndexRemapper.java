package norterex;

/**
 * Maps the indices of one overlap index to those of another.
 */
public interface IndexRemapper extends IndexMapper {
    default int map(int index) {
        return mapIndex(index);
    }
}
