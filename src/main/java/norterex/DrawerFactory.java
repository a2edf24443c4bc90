/*
 * Builds the RefLabelDrawer for one DrawContext entry, choosing the drawer class by the kind of
 * entry. factory returns a lambda that captures showStorageInfo, and only BadgeCell and
 * PairLabelDrawer receive it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DrawerFactory {
    RefLabelDrawer createDrawer(@NotNull DrawContext entry, @NotNull CommitRefRow row, @Nullable IndexedCellStyle style, int minWidth);

    static DrawerFactory factory(boolean showStorageInfo) {
        return (entry, row, style, minWidth) -> {
            // A single ref is drawn as a tag when it has a SignatureType, otherwise as a
            // BranchBadgeDrawer if remote, otherwise as a BadgeCell with the flag false and no
            // local info.
            if (entry.isSingle()) {
                RefLabelInfo ref = Assertions.notNull(entry.getRef());
                String shortName = Assertions.notNull(entry.getRefName());
                return ref.getSignatureType() != null ? new TagDrawer(ref, shortName, row, style, minWidth) :
                (ref.isRemote() ? new BranchBadgeDrawer(ref, shortName, false, row, style, minWidth) :
                new BadgeCell(ref, shortName, false, null, null, row, style, minWidth, showStorageInfo));

            } else if (entry.isLocalOnly()) {
                RefLabelInfo ref = Assertions.notNull(entry.getLocalRef());
                String shortName = Assertions.notNull(entry.getLocalName());
                // Local-only and remote-only entries pass true where single entries pass false.
                return new BadgeCell(ref, shortName, true, entry.getLocalInfo(), entry.getLocalExtraInfo(), row, style, minWidth, showStorageInfo);
            } else if (entry.isRemoteOnly()) {
                RefLabelInfo ref = Assertions.notNull(entry.getRemoteRef());
                String shortName = Assertions.notNull(entry.getRemoteName());
                return new BranchBadgeDrawer(ref, shortName, true, row, style, minWidth);
            } else if (entry.isLocalAndRemote()) {
                RefLabelInfo ref1 = Assertions.notNull(entry.getLocalRef());
                RefLabelInfo ref2 = Assertions.notNull(entry.getRemoteRef());
                String shortName1 = Assertions.notNull(entry.getLocalName());
                String shortName2 = Assertions.notNull(entry.getRemoteName());
                // Both names go to one PairLabelDrawer, with the local ref first and the remote
                // ref last.
                return new PairLabelDrawer(ref1, shortName1, shortName2, ref2, row, style, minWidth, showStorageInfo);
            } else {
                // An entry of none of the four kinds throws.
                throw new GitRuntimeException();
            }
        };
    }
}
