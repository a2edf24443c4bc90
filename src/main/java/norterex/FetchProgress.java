/*
 * Turns git fetch output into progress by giving ProgressParser an ordered array of phase nodes
 * keyed by the prefixes git prints. Each node after the first is built with an earlier node as its
 * second argument. findingSources is not in phases but is the node compressingObjects is built on.
 */
package norterex;

public class FetchProgress extends ProgressParser {
    private static final ProgressNode enumeratingObjects = new ProgressNode("Enumerating objects: ");
    private static final ProgressNode countingObjects = new ProgressNode("Counting objects: ", enumeratingObjects);
    private static final ProgressNode findingSources = new ProgressNode("Finding sources: ", enumeratingObjects);
    private static final ProgressNode compressingObjects = new ProgressNode("Compressing objects: ", findingSources);
    public static final ProgressNode receivingObjects = new ProgressNode("Receiving objects: ", compressingObjects);
    private static final ProgressNode resolvingDeltas = new ProgressNode("Resolving deltas: ", receivingObjects);
    public static final ProgressNode updatingFiles = new ProgressNode("Updating files: ", resolvingDeltas);
    private static final ProgressNode filteringContent = new ProgressNode("Filtering content: ", updatingFiles);
    private static final ProgressNode[] phases = new ProgressNode[]{enumeratingObjects, countingObjects, compressingObjects, receivingObjects, resolvingDeltas, updatingFiles, filteringContent};

    public FetchProgress(Progress progress) {
        super(progress, phases);
    }
}
