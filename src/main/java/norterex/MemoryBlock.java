/*
 * A sized block that can be filled through an inflate pipeline and then released.
 */
package norterex;

interface MemoryBlock {
    int size();

    public void pipeTo(InflatePipeline pipeline);

    void release();
}
