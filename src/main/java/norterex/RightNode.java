/*
 * Right half of a DiffPair built from loaded merge requests. getEntries returns the base class's
 * parents list. The prefix and repository both come from the stored RefStorage, with the prefix
 * being its name.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RightNode extends RefTreeEntryBase
{
    RightNode(long l, @NotNull RepoId repoId, @NotNull RepoId headId, @NotNull AuthorIdentity author, @NotNull List entries, @NotNull HostingType hosting, @NotNull RefStorage storage)
    {
        super(l, repoId, headId, author, entries, hosting, storage);
    }

    @NotNull
    public List getEntries()
    {
        return parents;
    }

    @NotNull
    public String getPrefix()
    {
        return refStorage.getName();
    }

    @NotNull
    public RefStorage getRepository()
    {
        return refStorage;
    }
}
