/*
 * Builds a link panel titled "Requests" whose view model has no head info, no entries, no patch
 * info and no change type. It only answers with the repository path, which it reads from the
 * supplier. The remaining arguments go straight to the link panel.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The link below the branches of the working tree window to the requests of the hosting provider of the selected
 * repository.
 */
final class BranchesLinkPanel extends LinkPanel {
    BranchesLinkPanel(@NotNull Supplier<Path> repository, @NotNull ViewHost host, @NotNull LinkOpener linkOpener) {
        super(new ViewTitle("Requests"), new ViewModel() {
            @Nullable
            @Override
            public HeadInfo getHeadInfo() {
                return null;
            }

            @NotNull
            @Override
            public Collection getEntries() {
                return List.of();
            }

            @Nullable
            @Override
            public PatchInfo getPatchInfo() {
                return null;
            }

            @Nullable
            @Override
            public ChangeUtil getType() {
                return null;
            }

            @NotNull
            @Override
            public Path getPath() {
                // The supplier is asked on every call rather than once at construction, so a later
                // change in what it returns shows up here.
                return repository.get();
            }
        }, null, host, linkOpener);
    }
}
