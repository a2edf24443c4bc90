package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps the identities found in commits and tags, e.g. after a mailmap; {@link #INSTANCE} keeps them as they are.
 */
@FunctionalInterface
public interface Mapper {
    Mapper INSTANCE = ident -> ident;

    @NotNull
    PersonIdent map(@NotNull PersonIdent ident);
}
