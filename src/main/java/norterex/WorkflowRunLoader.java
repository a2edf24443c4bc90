/*
 * Turns GitHub REST API answers about a repository's Actions into Workflow and WorkflowRun
 * objects. Each loading method builds a path under "repos/owner/name", fetches one JSON object
 * through a new requestor from the connection context, then walks one array in it. Small static
 * helpers read the fields so that a missing or mistyped field gives an empty string, zero, an
 * empty array or null instead of failing.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads the GitHub Actions workflows of a repository and their recent runs through the REST API.
 */
final class WorkflowRunLoader {
    @NotNull
    private final RepoSettings repoSettings;
    @NotNull
    private final ConnectionContext client;
    @NotNull
    private final ObjectIdFactory idFactory;

    WorkflowRunLoader(@NotNull RepoSettings repoSettings, @NotNull ConnectionContext client, @NotNull ObjectIdFactory idFactory) {
        this.repoSettings = repoSettings;
        this.client = client;
        this.idFactory = idFactory;
    }

    @NotNull
    List<Workflow> loadWorkflows() throws IOException, AzureHttpException {
        // Only one page is asked for, so with per_page=100 at most 100 workflows come back.
        final JSONObject answer = fetch(repoPath() + "/actions/workflows?per_page=100");
        final List<Workflow> workflows = new ArrayList<>();
        for (Object item : array(answer, "workflows")) {
            final JSONObject json = (JSONObject) item;
            workflows.add(new Workflow(number(json, "id"), text(json, "name"), text(json, "path")));
        }
        return workflows;
    }

    /** The newest runs of the workflow on the branch, at most {@code count}. */
    @NotNull
    List<WorkflowRun> loadRuns(@NotNull Workflow workflow, @NotNull BranchRef branch, int count) throws IOException, AzureHttpException {
        // The cast throws a ClassCastException when the ref is not a Branch.
        final Branch ref = (Branch) branch;
        // The branch name is form-encoded, so "feature/x" is sent as "feature%2Fx", and count is
        // passed on as per_page.
        final JSONObject answer = fetch(repoPath() + "/actions/workflows/" + workflow.getId() + "/runs?branch="
                                        + encode(ref.getLocalName()) + "&per_page=" + count);
        final List<WorkflowRun> runs = new ArrayList<>();
        for (Object item : array(answer, "workflow_runs")) {
            final JSONObject json = (JSONObject) item;
            final ObjectId commit = idFactory.fromStringOrNull(text(json, "head_sha"));
            // A run is left out when the id factory gives null for its head_sha, for example when
            // the field is missing and text returns an empty string.
            if (commit == null) {
                continue;
            }
            final RunStatus status = toStatus(text(json, "status"), text(json, "conclusion"));
            // Pending runs get no finish time; for the others updated_at stands in, and an empty
            // or unparseable value also gives null.
            final Date finished = status != RunStatus.pending ? date(text(json, "updated_at")) : null;
            final String name = text(json, "name");
            // An empty run name falls back to the workflow's name; any event starting with
            // "pull_request", such as "pull_request_target", marks the run as one of a pull
            // request.
            runs.add(new WorkflowRun(number(json, "id"), String.valueOf(number(json, "run_number")),
                                     name.isEmpty() ? workflow.getName() : name, ref, commit, status, finished,
                                     text(json, "html_url"), text(json, "event").startsWith("pull_request")));
        }
        return runs;
    }

    @NotNull
    private String repoPath() {
        return "repos/" + encode(repoSettings.getOwner()) + "/" + encode(repoSettings.getRepositoryName());
    }

    @NotNull
    private JSONObject fetch(@NotNull String subUrl) throws IOException {
        final Object answer = client.createRequestor().call(subUrl, JSONObject.class);
        // A null answer becomes an IOException naming the sub-URL, so callers never get null back.
        if (answer == null) {
            throw new IOException("No answer for " + subUrl);
        }
        return (JSONObject) answer;
    }

    @NotNull
    private static RunStatus toStatus(@NotNull String status, @NotNull String conclusion) {
        // Any status other than "completed", e.g. "queued" or "in_progress", counts as pending.
        if (!status.equals("completed")) {
            return RunStatus.pending;
        }
        return switch (conclusion) {
            case "success", "neutral", "skipped" -> RunStatus.success;
            // Every other conclusion, e.g. "cancelled", "timed_out" or an empty one, counts as
            // failure.
            default -> RunStatus.failure;
        };
    }

    @NotNull
    private static JSONArray array(@NotNull JSONObject json, @NotNull String key) {
        return json.get(key) instanceof JSONArray array ? array : new JSONArray();
    }

    @NotNull
    private static String text(@NotNull JSONObject json, @NotNull String key) {
        final Object value = json.get(key);
        return value != null ? value.toString() : "";
    }

    private static long number(@NotNull JSONObject json, @NotNull String key) {
        return json.get(key) instanceof Number number ? number.longValue() : 0;
    }

    @Nullable
    private static Date date(@NotNull String text) {
        try {
            return text.isEmpty() ? null : Date.from(Instant.parse(text));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    @NotNull
    private static String encode(@NotNull String text) {
        // Encodes with URLEncoder's form rules, so a space becomes "+" rather than "%20".
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
