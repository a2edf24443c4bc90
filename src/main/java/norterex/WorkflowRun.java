/*
 * Value object for one CI workflow run, set once in the constructor and never changed. It holds a
 * numeric id, a run number kept as text, the workflow name, the branch, the commit, the status, an
 * optional finish time, a web URL and a pull-request flag. Getters return the stored fields
 * directly. toString writes every field as "name=value" pairs joined by semicolons.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkflowRun {
    private final long               id;
    /**
     * The run number is kept as text, separate from the numeric id.
     */
    private final String             number;
    @NotNull
    private final String             workflowName;
    @NotNull
    private final Branch             ref;
    @NotNull
    private final ObjectId           commit;
    @NotNull
    private final RunStatus          status;
    /**
     * May be null, which toString prints as "null".
     */
    @Nullable
    private final Date               finished;
    @NotNull
    private final String             webUrl;
    /**
     * True when the run belongs to a pull request rather than a plain branch push.
     */
    private final boolean            pullRequest;

    /**
     * Stores every argument as given without checking it.
     */
    public WorkflowRun(long id, @NotNull String number, @NotNull String workflowName, @NotNull Branch ref,
            @NotNull ObjectId commit, @NotNull RunStatus status, @Nullable Date finished, @NotNull String webUrl,
            boolean pullRequest) {
        super();
        this.id = id;
        this.number = number;
        this.workflowName = workflowName;
        this.ref = ref;
        this.commit = commit;
        this.status = status;
        this.finished = finished;
        this.webUrl = webUrl;
        this.pullRequest = pullRequest;
    }

    @Override
    public String toString() {
        // Prints status before ref, unlike the field order, e.g.
        // "id=7;number=12;workflowName=build;status=success;ref=...;commit=...;finished=null;webUrl=...;pullRequest=false".
        return "id=" + id + ";number=" + number + ";workflowName=" + workflowName + ";status=" + status + ";ref="
                + ref + ";commit=" + commit + ";finished=" + finished + ";webUrl=" + webUrl + ";pullRequest="
                + pullRequest;
    }

    /**
     * @return the number
     */
    @NotNull
    public String getNumber() {
        return number;
    }

    /**
     * @return the workflowName
     */
    @NotNull
    public String getWorkflowName() {
        return workflowName;
    }

    /**
     * @return the ref
     */
    @NotNull
    public Branch getRef() {
        return ref;
    }

    /**
     * @return the commit
     */
    @NotNull
    public ObjectId getCommit() {
        return commit;
    }

    /**
     * @return the status
     */
    @NotNull
    public RunStatus getStatus() {
        return status;
    }

    /**
     * @return the finished
     */
    @Nullable
    public Date getFinished() {
        return finished;
    }

    /**
     * @return the webUrl
     */
    @NotNull
    public String getWebUrl() {
        return webUrl;
    }

    /**
     * @return the pullRequest
     */
    public boolean isPullRequest() {
        return pullRequest;
    }
}
