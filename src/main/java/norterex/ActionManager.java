package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the notices of the application that are to be shown; a dismissed notice is dropped.
 */
public class ActionManager implements NotificationManager {
    private final SessionContext context;
    private final List<ActionItem> notices = new CopyOnWriteArrayList<>();
    private final List<Group> groups = new CopyOnWriteArrayList<>();

    public ActionManager(@NotNull SessionContext context) {
        this.context = context;
    }

    public void addNotice(@NotNull ActionItem notice) {
        if (notice.isDismissed()) {
            return;
        }
        for (ActionItem existing : notices) {
            if (existing.getId().equals(notice.getId())) {
                return;
            }
        }
        notices.add(notice);
    }

    @Override
    public void post(@NotNull ActionItem notice) {
        addNotice(notice);
    }

    @Override
    public void remove(@NotNull ActionItem notice, int delay) {
        if (delay <= 0) {
            notices.remove(notice);
        } else {
            CompletableFuture.delayedExecutor(delay, TimeUnit.MILLISECONDS).execute(() -> notices.remove(notice));
        }
    }

    @Override
    public void noticeChanged(@NotNull ActionItem notice) {
        if (notice.isDismissed()) {
            notices.remove(notice);
        }
    }

    /** A new area of a window that shows the notices its filter accepts. */
    @NotNull
    public ActionGroup createGroup(@NotNull String id) {
        final Group group = new Group(id);
        groups.add(group);
        return group;
    }

    /** The area of the given id, created when there is none yet. */
    @NotNull
    public ActionGroup getGroup(@NotNull String id) {
        for (Group group : groups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return createGroup(id);
    }

    /** The notices to be shown in the area: those of no area or of this one that its filter accepts. */
    @NotNull
    public List<ActionItem> getNotices(@NotNull ActionGroup area) {
        final List<ActionItem> result = new ArrayList<>();
        for (ActionItem notice : notices) {
            final ActionGroup owner = notice.getGroup();
            if (notice.isVisible() && (owner == null || owner == area) && (!(area instanceof Group group) || group.filter.test(notice))) {
                result.add(notice);
            }
        }
        return result;
    }

    private final class Group implements ActionGroup {
        private final String id;
        private Predicate<ActionItem> filter = notice -> true;

        private Group(@NotNull String id) {
            this.id = id;
        }

        @Override
        public void setFilter(@NotNull Predicate<ActionItem> filter) {
            this.filter = filter;
        }

        @Override
        public void dispose() {
            groups.remove(this);
        }
    }
}
