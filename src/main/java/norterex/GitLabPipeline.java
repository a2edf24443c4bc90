/*
 * Immutable record of one GitLab pipeline: numeric ids, optional name, branch, commit, status,
 * optional finish time, web URL and a merge-request flag. All fields are set once in the
 * constructor and exposed through getters, except id, which appears only in toString. toString
 * joins the fields as semicolon-separated key=value pairs.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabPipeline {
  private final long id;
  private final long iid;
  @Nullable
  private final String name;
  @NotNull
  private final Branch ref;
  @NotNull
  private final ObjectId commit;
  @NotNull
  private final PipelineStatus status;
  /**
   * Null is kept as given and prints as null in toString.
   */
  @Nullable
  private final Date finished;
  @NotNull
  private final String webUrl;
  /**
   * Returned unchanged by isMergeRequest; nothing in this class derives it.
   */
  private final boolean mergeRequest;

  public GitLabPipeline( long id, long iid, @Nullable String name, @NotNull Branch ref, @NotNull ObjectId commit,
                         @NotNull PipelineStatus status, @Nullable Date finished, @NotNull String webUrl, boolean mergeRequest )
  {
    this.id = id;
    this.iid = iid;
    this.name = name;
    this.ref = ref;
    this.commit = commit;
    this.status = status;
    this.finished = finished;
    this.webUrl = webUrl;
    this.mergeRequest = mergeRequest;
  }

  @Override
  public String toString() {
    // Starts like id=7;iid=3;name=null;status=running; followed by ref, commit, finished, webUrl
    // and mergeRequest in that order.
    return "id=" + this.id + ";iid=" + this.iid + ";name=" + this.name + ";" +
      "status=" + this.status + ";" +
      "ref=" + this.ref + ";" +
      "commit=" + this.commit + ";" +
      "finished=" + this.finished + ";" +
      "webUrl=" + this.webUrl + ";" +
      "mergeRequest=" + this.mergeRequest;
  }

  @NotNull
  public long getIid() {
    return iid;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @NotNull
  public Branch getRef() {
    return ref;
  }

  @NotNull
  public ObjectId getCommit() {
    return commit;
  }

  @NotNull
  public PipelineStatus getStatus() {
    return status;
  }

  @Nullable
  public Date getFinished() {
    return finished;
  }

  @NotNull
  public String getWebUrl() {
    return webUrl;
  }

  public boolean isMergeRequest() {
    return mergeRequest;
  }
}
