/*
 * Walks nested Git trees depth first with one TreeCursor and a stack of per-level slots. enter
 * saves the cursor's state for the entry it descends into and opens the child tree. exit restores
 * that state so iteration resumes after the entry, and hasNext advances within the current tree.
 * Each level keeps its directory path as a String and as bytes ending in '/', so a full path is
 * that prefix plus the current name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.System.arraycopy;
import static java.util.Arrays.copyOf;
import static norterex.ObjectType.TREE;

public class RawTreeWalker {

    private static final byte[] EMPTY = new byte[]{};

    private final TreeCursor cursor;

    /**
     * Slot d holds the directory path of level d ending in '/', empty at the root, e.g. 'src/' at
     * level 1.
     */
    private byte[][] pathBytes;
    private String[] pathNames;

    /**
     * Filled by cursor.saveState: slot d describes the entry of level d that the walk has
     * descended into.
     */
    private byte[][] savedData;
    private int[] savedPositions;
    private int[] savedEnds;
    private ObjectType[] savedTypes;
    private int[] savedNameOffsets;
    private int[] savedNameLengths;
    private int[] savedIdOffsets;

    /**
     * Holds the current directory prefix, so parse only writes the name after it; it stays valid
     * after exit because a deeper prefix starts with the shallower one.
     */
    private byte[] pathBuffer;

    /**
     * -1 before the root is entered and again after the root is left.
     */
    private int depth;
    private boolean finished;

    /**
     * Levels below a walker's depth use the entry saved there, while the walker's own level uses
     * the live cursor; whether each entry is a tree is passed along.
     */
    public static int compareAt( RawTreeWalker t1, RawTreeWalker t2, int index ) {
        return Utf8Codec.compareRawBytes(
            index < t1.depth ? t1.savedData[index] : t1.cursor.getData(),
            index < t1.depth ? t1.savedNameOffsets[index] : t1.cursor.getNameOffset(),
            index < t1.depth ? t1.savedNameLengths[index] : t1.cursor.getNameLength(),
            (index < t1.depth ? t1.savedTypes[index] : t1.cursor.getType()) == TREE,
            index < t2.depth ? t2.savedData[index] : t2.cursor.getData(),
            index < t2.depth ? t2.savedNameOffsets[index] : t2.cursor.getNameOffset(),
            index < t2.depth ? t2.savedNameLengths[index] : t2.cursor.getNameLength(),
            (index < t2.depth ? t2.savedTypes[index] : t2.cursor.getType()) == TREE
        );
    }

    public static int compareIdsAt( RawTreeWalker t1, int index1, RawTreeWalker t2, int index2, @NotNull ObjectIdFactory repo ) {
        return repo.compareRaw(
            index1 < t1.depth ? t1.savedData[index1] : t1.cursor.getData(),
            index1 < t1.depth ? t1.savedIdOffsets[index1] : t1.cursor.getIdOffset(),
            index2 < t2.depth ? t2.savedData[index2] : t2.cursor.getData(),
            index2 < t2.depth ? t2.savedIdOffsets[index2] : t2.cursor.getIdOffset()
        );
    }

    /**
     * maxDepth is only the starting capacity; ensureCapacity doubles the arrays when enter goes
     * deeper.
     */
    public RawTreeWalker( int maxDepth, @NotNull ObjectIdFactory repo ) {
        this.depth = -1;

        this.pathBytes = new byte[maxDepth][];
        this.pathNames = new String[maxDepth];

        this.savedData = new byte[maxDepth][];
        this.savedPositions = new int[maxDepth];
        this.savedEnds = new int[maxDepth];
        this.savedTypes = new ObjectType[maxDepth];
        this.savedNameOffsets = new int[maxDepth];
        this.savedNameLengths = new int[maxDepth];
        this.savedIdOffsets = new int[maxDepth];

        this.pathBuffer = new byte[0x10000];

        this.cursor = new TreeCursor( repo );
    }

    @Override
    public String toString() {
        return (depth >= 0 ? pathNames[depth] + " " : "")
            + cursor.getName();
    }

    public void enter( @NotNull ByteArrayObject object ) throws TypeMismatchException {
        // Trace: at the root the cursor is on the tree entry 'src'; enter saves that state in slot
        // 0, sets both level 1 paths to 'src/' and opens the child tree.
        depth += 1;
        ensureCapacity();
        if (depth >= 1) {
            cursor.saveState(
                savedData, savedPositions, savedEnds, savedTypes, savedNameOffsets, savedNameLengths, savedIdOffsets, depth - 1
            );
            pathNames[depth] = pathNames[depth - 1] + cursor.getName() + "/";
            byte[] oldBytes = pathBytes[depth - 1];
            byte[] newBytes = new byte[oldBytes.length + cursor.getNameLength() + 1];
            arraycopy( oldBytes, 0, newBytes, 0, oldBytes.length );
            cursor.copyNameInto( newBytes, oldBytes.length );
            newBytes[newBytes.length - 1] = '/';
            pathBytes[depth] = newBytes;
            // The new buffer is twice the needed size and then receives the whole prefix, so
            // nothing is lost by replacing it.
            if (pathBuffer.length < newBytes.length) pathBuffer = new byte[newBytes.length * 2];
            arraycopy( newBytes, 0, pathBuffer, 0, newBytes.length );
        }
        else {
            pathNames[depth] = "";
            pathBytes[depth] = EMPTY;
        }
        cursor.openTree( object );
    }

    public boolean exit() {
        depth -= 1;
        // Leaving the root ends the walk; otherwise the cursor is put back on the parent entry
        // that was entered, and the next hasNext moves past it.
        if (depth < 0) {
            finished = true;
            return false;
        }
        cursor.restoreState(
            savedData, savedPositions, savedEnds, savedTypes, savedNameOffsets, savedNameLengths, savedIdOffsets, depth
        );
        return true;
    }

    public boolean isBeforeRoot() {
        return depth == -1;
    }

    public boolean hasNext() {
        return cursor.next();
    }

    public boolean isTree() {
        // A negative name length counts as no current entry, and no current entry is never a tree.
        return cursor.getNameLength() >= 0 && cursor.getType() == TREE;
    }

    public @NotNull ObjectType getType() {
        return cursor.getType();
    }

    public @Nullable ObjectId getId() {
        return cursor.getId();
    }

    public byte[] getEntryBytes() {
        byte[] pathB = pathBytes[depth];
        byte[] entryB = new byte[pathB.length + cursor.getNameLength()];
        arraycopy( pathB, 0, entryB, 0, pathB.length );
        cursor.copyNameInto( entryB, pathB.length );
        return entryB;
    }

    public String getName() {
        return cursor.getName();
    }

    public String getFullPath() {
        return pathNames[depth] + cursor.getName();
    }

    public ContextRef parse( TreeFactory f ) {
        byte[] pathB = pathBytes[depth];
        // Writes into the shared pathBuffer and passes the used length; later parse and enter
        // calls overwrite the buffer.
        cursor.copyNameInto( pathBuffer, pathB.length );
        return f.parse( pathBuffer, pathB.length + cursor.getNameLength() );
    }

    public boolean isFinished() {
        return finished;
    }

    public int getDepth() {
        return depth;
    }

    // ----------------------------------------------------

    private void ensureCapacity() {
        // All nine arrays are doubled together so that their slot indexes stay aligned.
        if (depth < pathBytes.length) return;

        int newLength = pathBytes.length * 2;
        pathBytes = copyOf( pathBytes, newLength );
        pathNames = copyOf( pathNames, newLength );
        savedData = copyOf( savedData, newLength );
        savedPositions = copyOf( savedPositions, newLength );
        savedEnds = copyOf( savedEnds, newLength );
        savedTypes = copyOf( savedTypes, newLength );
        savedNameOffsets = copyOf( savedNameOffsets, newLength );
        savedNameLengths = copyOf( savedNameLengths, newLength );
        savedIdOffsets = copyOf( savedIdOffsets, newLength );
    }

}
