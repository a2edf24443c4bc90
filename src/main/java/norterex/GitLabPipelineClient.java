/*
 * Fetches pipeline records for one branch from a JSON REST API and turns them into GitLabPipeline
 * objects. getPipelines builds a request path from a configured value, the head's local name, the
 * key's repository and a page size, then walks the returned array. For each entry it maps the
 * status string to a PipelineStatus, parses the update time through parseDate and resolves the
 * commit through the ObjectIdFactory, then filters entries by source and branch before adding
 * them.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Service to retrieve GitLab pipeline information.
 *
 */
public class GitLabPipelineClient
{
  private static final Logger LOG = LoggerFactory.getLogger("norterex.gitlab.ci");
  private static final DateFormat ISO_DATE_FORMAT = DateFactory.create(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));

  private final ProjectApi api;
  private final GitLabApi client;
  private final ObjectIdFactory commitCache;

  public GitLabPipelineClient(@NotNull ProjectApi api, @NotNull GitLabApi client, @NotNull ObjectIdFactory commitCache)
  {
    this.api = api;
    this.client = client;
    this.commitCache = commitCache;
  }

  public List getPipelines(@NotNull RefPair key, int maxHistory)
  {
    List pipelines = new ArrayList();
    String shortName = key.getHead().getLocalName();

    // The configured "pipelines" value becomes the path segment after projects/; with shortName
    // main and maxHistory 20 the query ends in ?ref=main&sha=<repository>&per_page=20.
    String ref = this.api.getConfig().get("pipelines").getValue();
    JSONArray array = this.client.get(
        "projects/" + ref + "?ref=" + shortName + "&sha=" + key.getRepository() + "&per_page=" + maxHistory, JSONArray.class);
    for(Object aArray : array)
    {
      JSONObject entry = (JSONObject) aArray;
      String statusString = JsonPaths.getRequired(entry, "status", String.class);

      PipelineStatus status;
      try
      {
        // A status with no matching constant name is reported through ErrorHandler and falls back
        // to other, so one unknown value does not abort the whole list.
        status = PipelineStatus.valueOf(PipelineStatus.class, statusString);
      } catch(IllegalArgumentException exception)
      {
        ErrorHandler.handle(new Exception("Unkown gitlab status '" + statusString + "'", exception));
        status = PipelineStatus.other;
      }

      long pipelineId = JsonPaths.getRequired(entry, "id", Long.class);
      long projectPipelineId = JsonPaths.getRequired(entry, "iid", Long.class);
      String title = JsonPaths.getOptional(entry, "name", String.class);
      // Pending pipelines get a null update date and skip parsing, so updated_at is required only
      // for other statuses.
      Date updateDate = status == PipelineStatus.pending ? null : parseDate(JsonPaths.getRequired(entry, "updated_at", String.class));
      ObjectId commit = this.commitCache.fromStringChecked(JsonPaths.getRequired(entry, "sha", String.class));
      String source = JsonPaths.getRequired(entry, "source", String.class);
      // No single source value sets both flags, so the check below skips exactly the entries where
      // isMr is true, while merge_request_event entries are kept and flagged.
      boolean isMr = "external_pull_request_event".equals(source) || "exernal".equals(source);
      boolean isPushFromLocal = "merge_request_event".equals(source);
      if(!isPushFromLocal && isMr)
        continue;

      // skip pipelines of other branches, except merge request pipelines
      String headBranch = JsonPaths.getRequired(entry, "ref", String.class);
      // Merge request pipelines pass even when their ref differs from the branch; any other
      // mismatch is logged and skipped.
      if(!Objects.equals(headBranch, shortName) && !isPushFromLocal)
      {
        LOG.warn("Unexpected pipeline received with headBranch='" + headBranch + "' for ref '" + key.getHead().getRefName() + "'");
        continue;
      }

      String url = JsonPaths.getRequired(entry, "web_url", String.class);
      // A missing name falls back to # plus the pipeline id, for example #4711.
      pipelines.add(new GitLabPipeline(pipelineId, projectPipelineId, title != null ? title : "#" + pipelineId, key.getHead(), commit, status, updateDate, url, isPushFromLocal));
    }
    return pipelines;
  }

  /**
   * SneakyThrows lets the IOException thrown below leave this method and getPipelines although
   * neither declares it.
   */
  @SneakyThrows
  private static Date parseDate(String text) {
    try
    {
      return ISO_DATE_FORMAT.parse(text);
    } catch(ParseException | NumberFormatException exception)
    {
      throw new IOException("Could not parse date '" + text + "'.", exception); // NOI18N
    }
  }

}
