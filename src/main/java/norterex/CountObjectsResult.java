/*
 * Immutable holder of the figures that git count-objects -v reports. Only the loose object count
 * and its size in KiB have getters.
 */
package norterex;

/**
 * The counts that {@code git count-objects -v} reports; sizes are in KiB.
 */
public final class CountObjectsResult {
    private final int count;
    private final int size;
    private final int inPack;
    private final int sizePack;
    private final int packs;
    private final int prunePackable;
    private final int garbage;

    public CountObjectsResult(int count, int size, int inPack, int sizePack, int packs, int prunePackable, int garbage) {
        this.count = count;
        this.size = size;
        this.inPack = inPack;
        this.sizePack = sizePack;
        this.packs = packs;
        this.prunePackable = prunePackable;
        this.garbage = garbage;
    }

    /**
     * The number of loose objects, taken from the count line of the output.
     */
    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

}
