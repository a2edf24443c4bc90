/*
 * Offers an action that opens the Codex web page for the remote branch tied to a node's badge. The
 * action is visible whenever the repository has a Codex URL builder. It is enabled only when a
 * remote target can also be resolved, and perform then builds the URL and hands it to the browser.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodexOpenAction extends ConfigAction {
    public static boolean hasCodexTarget(@Nullable Branch head, @Nullable Branch base, @Nullable Model repo) {
        return repo != null && repo.getCodexBuilder() != null && head != null && resolveBranch(head, base) != null;
    }

    public static boolean hasAgent(@Nullable Model repo) {
        return repo != null && repo.getCodexBuilder() != null;
    }

    public CodexOpenAction(@NotNull RepositoryActionHost context, @NotNull AppContext app) {
        super(context, app);
    }

    @Override
    public boolean isEnabled(@NotNull ActionEvent e) {
        NodePanel node = e.getNode();
        BadgeRenderer badge = node.getBadge();
        return badge != null && hasCodexTarget(badge.getBranch(), badge.getBaseBranch(), e.getModel());
    }

    @Override
    public boolean isVisible(@NotNull ActionEvent e) {
        return hasAgent(e.getModel());
    }

    @Override
    public void perform(@NotNull ActionEvent e) {
        // These Assertions.notNull calls rely on isEnabled having held, which requires both a
        // model and a badge.
        Model repo = Assertions.notNull(e.getModel());
        NodePanel p = e.getNode();
        BadgeRenderer b = Assertions.notNull(p.getBadge());
        openCodex(b.getBranch(), b.getBaseBranch(), repo);
    }

    public static void openCodex(@NotNull Branch head, @Nullable Branch base, @NotNull Model repo) {
        final Branch branch = Assertions.notNull(resolveBranch(head, base));
        String codexUrl = Assertions.notNull(repo.getCodexBuilder()).buildUrl(branch).toString();
        Browser.open(codexUrl);
    }

    @Nullable
    private static Branch resolveBranch(@NotNull Branch head, @Nullable Branch base) {
        // For a local head the base branch is the target; otherwise the head itself is. Only a
        // remote target is accepted, and it is converted with Branch.toLocal; anything else gives
        // null.
        Branch branch = head.isLocal() ? base : head;
        return branch == null || !branch.isRemote() ? null : Branch.toLocal(branch);
    }
}
