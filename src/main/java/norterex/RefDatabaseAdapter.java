/*
 * Exposes a NoteRefs store through the RefResolver interface by passing ref-to-id resolution and
 * the head lookup straight through to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefDatabaseAdapter implements RefResolver {

    final NoteRefs refDatabase;

    RefDatabaseAdapter(NoteRefs refDatabase) {
        this.refDatabase = refDatabase;
    }

    @Override
    public ObjectId resolve(@NotNull Branch ref) {
        return refDatabase.getObjectId(ref);
    }

    @Override
    @Nullable
    public Branch getHead() {
        return refDatabase.findHead(false);
    }
}
