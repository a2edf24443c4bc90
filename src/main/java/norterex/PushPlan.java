package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pushes to run one after the other, and the job that runs them (if any).
 */
public final class PushPlan {
    @Nullable private final PushJob job;
    private final List<PushRequest> requests = new ArrayList<>();

    public PushPlan(@Nullable PushJob job) {
        this.job = job;
    }

    @Nullable
    public PushJob getJob() {
        return job;
    }

    @NotNull
    public List<PushRequest> getRequests() {
        return Collections.unmodifiableList(requests);
    }

    public void add(@NotNull PushRequest request) {
        requests.add(request);
    }

    /**
     * Makes the request the only one of the plan.
     */
    public void setRequest(@NotNull PushRequest request) {
        requests.clear();
        requests.add(request);
    }

}
