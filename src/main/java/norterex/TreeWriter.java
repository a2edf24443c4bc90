/*
 * Serializes tree entries into a tree object's byte form. Each addEntry call appends the octal
 * mode, a space, the name, a zero byte and the raw id, and toBytes returns everything accumulated
 * so far.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import static norterex.Asserts.assertTrue;
import static norterex.ObjectType.TREE;
import static norterex.Utf8Codec.compareRawBytes;

public class TreeWriter {

    private final ByteArrayOutputStream output;
    private final byte[] hashBuffer;
    private byte[] lastName;
    private ObjectType lastType;

    public TreeWriter( @NotNull ObjectIdFactory repo ) {
        output = new ByteArrayOutputStream();
        //noinspection TypeMayBeWeakened
        hashBuffer = new byte[repo.getRawLength()];
    }

    public void addEntry( byte[] name, ObjectType type, ObjectId id ) {
        // Names must be non-empty, contain no slash, and arrive in strictly ascending order as
        // compareRawBytes ranks them given whether each side is a tree, so duplicates are
        // rejected.
        assertTrue( name.length > 0 );
        for (byte n : name) assertTrue( n != '/' );
        if (lastName != null) {
            assertTrue( compareRawBytes(
                lastName, 0, lastName.length, lastType == TREE,
                name, 0, name.length, type == TREE
            ) < 0 );
        }

        id.copyTo( hashBuffer, 0 );
        // ByteArrayOutputStream does not actually throw IOException; the catch only satisfies the
        // declaration of write(byte[]).
        try {
            output.write( toOctal( type.getMode() ) );
            output.write( ' ' );
            output.write( name );
            output.write( 0 );
            output.write( hashBuffer );
        }
        catch ( IOException x ) {throw new GitRuntimeException( x );}
        lastName = name;
        lastType = type;
    }

    public byte[] toBytes() {
        return output.toByteArray();
    }

    // --------------------------------------------------------------------------------------------

    private static byte[] toOctal( int v ) {
        byte[] digits = new byte[10];
        int i = digits.length;
        // Emits octal digits without leading zeros: 16384 becomes "40000" and 33188 becomes
        // "100644", while zero yields an empty array.
        while (v != 0) {
            digits[--i] = (byte) ('0' + (v & 7));
            v >>= 3;
        }
        byte[] result = new byte[digits.length - i];
        for (int j = 0; j < result.length; j++) result[j] = digits[i + j];
        return result;
    }

}
