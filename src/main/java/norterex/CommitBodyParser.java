/*
 * Commit header state that maps raw person identities to PersonIdent values through the supplied
 * Mapper, sharing the GPG header bytes with its base.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitBodyParser extends CommitState {
    private final Mapper mapper;

    protected CommitBodyParser(@NotNull Mapper mapper, @NotNull RawBuffer gpgHeader) {
        super(gpgHeader);
        this.mapper = mapper;
    }

    protected PersonIdent mapPerson(byte[] data, int pos) {
        return this.mapper.map(RawParser.parsePersonIdent(data, pos));
    }
}
