/*
 * Reads a tree object's bytes one entry at a time; each entry is an octal mode, a space, a name, a
 * zero byte and a raw id of the repository's raw length. openTree points the cursor before the
 * first entry, and each call to next parses the entry that follows. The getters then read that
 * entry's name, type and id straight from the shared byte array. saveState and restoreState move
 * every cursor field into or out of parallel arrays, so one cursor can be parked and later
 * resumed.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.nio.charset.StandardCharsets.UTF_8;
import static norterex.Asserts.assertNotNull;

public class TreeCursor {

    private final @NotNull ObjectIdFactory repo;

    private byte[] data;
    private int position;
    private int entryEnd;

    private @Nullable ObjectType type;
    private int nameOffset;
    private int nameLength;
    private int idOffset;

    public TreeCursor( @NotNull ObjectIdFactory repo ) {this.repo = repo;}

    public boolean openTree( @NotNull ByteArrayObject object ) throws TypeMismatchException {
        if (object.getType() != GitObjectType.tree) {
            throw new TypeMismatchException( object.getId(), object.getType(), GitObjectType.tree );
        }
        reset( object.getData() );
        return !isAtEnd();
    }

    public boolean next() {
        // entryEnd marks the end of the last parsed entry and is 0 right after reset. An empty
        // tree therefore ends on the first call, and position then equals data.length.
        if (entryEnd == data.length) {
            position = entryEnd;
            return false;
        }
        else {
            position = entryEnd;
            parseEntry();
            return true;
        }
    }

    public boolean isAtEnd() {
        return position == data.length;
    }

    public String getName() {
        return new String( data, nameOffset, nameLength, UTF_8 );
    }

    public byte[] getNameBytes() {
        return Arrays.copyOfRange( data, nameOffset, nameOffset + nameLength );
    }

    public @NotNull ObjectType getType() {
        // The type stays null until next has parsed an entry.
        return assertNotNull( type );
    }

    byte[] copyNameInto( byte[] target, int offset ) {
        System.arraycopy( data, nameOffset, target, offset, nameLength );
        return target;
    }

    public @Nullable ObjectId getId() {
        return repo.fromRawAt( data, idOffset );
    }

    byte[] getData() {return data;}
    int getNameOffset() {return nameOffset;}
    int getNameLength() {return nameLength;}
    int getIdOffset() {return idOffset;}

    void saveState(
        byte[][] datas,
        int[] positions,
        int[] entryEnds,
        ObjectType[] types,
        int[] nameOffsets,
        int[] nameLengths,
        int[] idOffsets,
        int index
    ) {
        // The byte array is stored by reference, and each array passed in must have a slot at
        // index.
        datas[index] = data;
        positions[index] = position;
        entryEnds[index] = entryEnd;
        types[index] = type;
        nameOffsets[index] = nameOffset;
        nameLengths[index] = nameLength;
        idOffsets[index] = idOffset;
    }

    void restoreState(
        byte[][] datas,
        int[] positions,
        int[] entryEnds,
        ObjectType[] types,
        int[] nameOffsets,
        int[] nameLengths,
        int[] idOffsets,
        int index
    ) {
        data = datas[index];
        position = positions[index];
        entryEnd = entryEnds[index];
        type = types[index];
        nameOffset = nameOffsets[index];
        nameLength = nameLengths[index];
        idOffset = idOffsets[index];
    }

    // ----------------------------------------------------

    private void reset( byte[] data ) {
        this.data = data;
        // Position -1 marks that no entry is current yet; the first next starts parsing at
        // entryEnd 0.
        position = -1;
        entryEnd = 0;
        type = null;
        nameOffset = -1;
        nameLength = -1;
        idOffset = -1;
    }

    private void parseEntry() {
        int pos = position;
        int mode = data[pos++] - '0'; // mode
        for ( ;; ) {
            byte ch = data[pos++];
            if (' ' == ch) break;
            // The digits are read as octal: "40000" gives 040000, which is 16384.
            mode = (mode << 3) + (ch - '0');
        }
        type = ObjectType.fromMode( mode );
        nameOffset = pos;
        while (data[pos++] != 0) { /*nop*/ }
        // pos is one past the zero byte, so for the name "src" it ends at nameOffset + 4 and the
        // length is 3.
        nameLength = pos - nameOffset - 1;
        idOffset = pos;
        entryEnd = pos + repo.getRawLength();
    }

}
