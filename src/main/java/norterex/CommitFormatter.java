/*
 * Serializes a commit into the raw byte form that is later hashed and stored: a tree line, one
 * parent line per parent id, optional author and committer lines, an empty line, then the message.
 * The header keywords come from CommitParser's prefix constants, so this output matches what that
 * parser reads back. Person lines are built by formatPerson, which uses appendTimezone for the
 * trailing offset. The formatter keeps no state between calls.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitFormatter {
    /**
     * Header order is fixed: tree, parents in list order, author, committer. An empty parent list
     * gives a commit with no parent lines, and a null author or committer drops that line
     * entirely.
     */
    public byte[] format(@NotNull ObjectId treeId, @NotNull List<ObjectId> parentIds, @Nullable PersonIdent author, @Nullable PersonIdent committer, @NotNull String message) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();

        try {
            o.write(CommitParser.TREE_PREFIX);
            o.write(treeId.name().getBytes(StandardCharsets.UTF_8));
            // Byte 10 is the line feed that ends each header line.
            o.write(10);
            Iterator<ObjectId> parents = parentIds.iterator();

            while(parents.hasNext()) {
                ObjectId parentId = parents.next();
                o.write(CommitParser.PARENT_PREFIX);
                o.write(parentId.name().getBytes(StandardCharsets.UTF_8));
                o.write(10);
            }

            byte[] p;
            if (author != null) {
                o.write(CommitParser.AUTHOR_PREFIX);
                p = formatPerson(author);
                o.write(p);
                o.write(10);
            }

            if (committer != null) {
                o.write(CommitParser.COMMITTER_PREFIX);
                p = formatPerson(committer);
                o.write(p);
                o.write(10);
            }

            // an empty line separates the headers from the message
            o.write(10);
            // The message is written as given, with no newline added, so any trailing newline must
            // already be in the string.
            o.write(message.getBytes(StandardCharsets.UTF_8));
            return o.toByteArray();
        } catch (IOException e) {
            // The writes go to an in-memory stream, so this catch exists only because the
            // write(byte[]) signature declares IOException.
            throw new GitRuntimeException();
        }
    }

    /**
     * Produces "Name <email> seconds offset", where seconds is getWhen().getTime() divided by 1000
     * with truncation, so 1700000000999 becomes 1700000000.
     */
    private static byte[] formatPerson(PersonIdent p) {
        StringBuilder r = new StringBuilder();
        r.append(p.getName());
        r.append(" <");
        r.append(p.getEmailAddress());
        r.append("> ");
        r.append(p.getWhen().getTime() / 1000L);
        r.append(' ');
        appendTimezone(r, p.getTimeZoneOffset());
        return r.toString().getBytes(StandardCharsets.UTF_8);
    }

    // Appends an offset given in minutes as +HHMM or -HHMM.
    private static void appendTimezone(StringBuilder r, int offset) {
        // A negative offset is made positive after the sign is written, so the digits that follow
        // are always non-negative. Example: -330 becomes "-" followed by 330.
        if (offset < 0) {
            r.append('-');
            offset = -offset;
        } else {
            r.append('+');
        }

        // 330 / 60 = 5 hours, padded to "05"; 330 % 60 = 30 minutes, so -330 ends up as "-0530"
        // and 60 as "+0100".
        int offsetHours = offset / 60;
        // Padding only covers values below 10, so an offset of 6000 minutes or more gives more
        // than two hour digits.
        if (offsetHours < 10) {
            r.append('0');
        }

        r.append(offsetHours);
        int offsetMins = offset % 60;
        if (offsetMins < 10) {
            r.append('0');
        }

        r.append(offsetMins);
    }
}
