/*
 * Parses `git ls-remote --symref` output, one line at a time, into two maps: ref name to object
 * id, and symbolic ref to its target. Stderr lines that start with "remote: " are collected and
 * appended to the error message. The same instance acts as the output handler while the command
 * runs and as the RemoteRefs result afterwards.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RemoteRefsCollector extends MergeOutputHandler implements RemoteRefs {
    private final Map refsByName = new HashMap();
    private final Map symbolicRefs = new HashMap();
    private final StringBuilder remoteMessages = new StringBuilder();
    private final @Nullable ObjectIdFactory idFactory;

    protected RemoteRefsCollector(@NotNull OutputMode mode, @Nullable ObjectIdFactory idFactory) {
        super(mode, null);
        this.idFactory = idFactory;
    }

    @Override
    public void parseLine(@NotNull String s) {
        String[] fields = s.split("\t");

        // Only lines of exactly "id TAB name" are used; any other shape is logged and skipped.
        if (fields.length != 2) {
            LOG.debug("Strange ls-remote line received: " + s);
            return;
        }

        String id = fields[0];
        String name = fields[1];

        // A symbolic line such as "ref: refs/heads/main TAB HEAD" maps HEAD to refs/heads/main;
        // substring(5) drops the five characters of "ref: ".
        if (id.startsWith("ref: ")) {
            Branch branchName = Branch.parse(name);
            Branch actual = Branch.parse(id.substring(5));
            symbolicRefs.put(branchName, actual);
            return;
        }

        // Without a configured factory one is chosen from the id text; if none fits, object stays
        // null and the line is dropped below.
        ObjectIdFactory factory = idFactory != null ? idFactory : ObjectIdFactory.forName(id);
        ObjectId object = null;
        try {
            if (factory != null) {
                object = factory.fromStringOrThrow(id);
            }
        } catch (InvalidObjectIdException e) {
            // An id that fails to parse is logged and the line skipped, so one bad line does not
            // fail the listing.
            LOG.debug(e.getMessage());
            return;
        }
        Branch branch = Branch.parse(name);
        if (object != null) {
            refsByName.put(branch, object);
        } else {
            LOG.debug("Ignoring NULL ref '" + branch + "'");
        }
    }

    @Override
    public void onErrorLine(@NotNull String s) {
        super.onErrorLine(s);
        // The superclass still sees every line; only "remote: " lines are kept here, with their
        // eight-character prefix removed.
        if (s.startsWith("remote: ")) {
            remoteMessages.append(s.substring(8)).append("\n");
        }
    }

    @Override
    public @Nullable String getMessage() {
        // Returns the empty string, never null, when there is neither an error nor a remote
        // message; for example error "E" and remote line "a" give "E\n\na".
        StringBuilder b = new StringBuilder();
        String errorMsg = super.getMessage();
        if (errorMsg != null) {
            b.append(errorMsg);
        }
        String remoteMsg = StringUtil.trimToNull(remoteMessages.toString());
        if (remoteMsg != null) {
            b.append("\n\n").append(remoteMsg);
        }
        return b.toString().trim();
    }

    @Override
    public Set getRefNames() {
        // Returns the live internal map, so it reflects every line parsed so far.
        return refsByName.keySet();
    }

    @Override
    public Map getRefs() {
        return refsByName;
    }

    @Override
    public Map getSymbolicRefs() {
        return symbolicRefs;
    }
}
