/*
 * Immutable record of one pipeline build: id, number, job name, branch, optional commit, status,
 * optional finish time and web link, set once in the constructor and read through getters.
 * toString joins every field as key=value pairs separated by semicolons, for example
 * "id=7;job=build;number=3;...".
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildInfo {
  /**
   * Appears only in toString; no getter exposes it.
   */
  private final long buildId;
  private final long number;
  @NotNull
  private final String jobName;
  private final Branch ref;
  @Nullable
  private final CommitId commit;
  private final PipelineStatus status;
  /**
   * The constructor stores and the getter returns the caller's Date instance itself.
   */
  private final Date finished;
  @NotNull
  private final String webUrl;

  public BuildInfo(long buildId, long number, @NotNull String jobName, @NotNull Branch ref,
                   @Nullable CommitId commit, @NotNull PipelineStatus status, @Nullable Date finished, @NotNull String webUrl) {
    this.buildId = buildId;
    this.number = number;
    this.jobName = jobName;
    this.ref = ref;
    this.commit = commit;
    this.status = status;
    this.finished = finished;
    this.webUrl = webUrl;
  }

  public String toString() {
    return "id=" + buildId +
           ";job=" + jobName +
           ";number=" + number +
           ";status=" + status +
           ";ref=" + ref +
           ";commit=" + commit +
           ";finished=" + finished +
           ";webUrl=" + webUrl;
  }


  @NotNull
  public String getJobName() {
    return jobName;
  }

  public long getNumber() {
    return number;
  }

  @NotNull
  public Branch getRef() {
    return ref;
  }

  @Nullable
  public CommitId getCommit() {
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
}
