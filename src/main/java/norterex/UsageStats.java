/*
 * Keeps usage counters in one settings document stored as usage-stats.yml in the data directory,
 * split into a header section (identity, period start, run timestamps) and a stats section holding
 * one sub-section per invocation code. load reads or creates the document, stamps the period start
 * when new, and records the previous run's length in a duration bucket. Callers then record
 * invocations and save, check isDueForSend, and call sendStatsAsync, which uploads the file and
 * then clears the counters and restarts the period. save writes lastRunUpTo, which the next load's
 * recordStartup reads as the end of the previous run.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageStats {

  private static final Logger log = LoggerFactory.getLogger("sc.usageStats");

  /**
   * Header keys run from uid through osv; the three invocation keys live inside each per-code
   * section of stats.
   */
  public static final String NODE_UID = "uid";
  public static final String NODE_LICENSE_TYPE = "licenseType";
  public static final String NODE_BUILD = "build";
  public static final String NODE_STARTED = "started";
  public static final String NODE_TRANSFERRED = "transferred";
  public static final String NODE_OS = "os";
  public static final String NODE_OS_VERSION = "osv";
  public static final String NODE_INVOCATION_COUNT = "invocations";
  public static final String NODE_INVOCATION_LAST = "invocationLast";
  public static final String NODE_INVOCATION_DAYS = "invocationDays";

  /**
   * When set, isDueForSend reports true whatever the period start is.
   */
  private static final boolean forceSending = LicenseSettings.getBoolean("usageStats.forceSending", false);

  // lower bounds (in minutes) of the buckets for the previous run's duration
  private static final int[] durationBucketsMinutes = new int[]{0, 1, 5, 15, 60, 5 * 60, 12 * 60, 24 * 60, 2 * 24 * 60, 3 * 24 * 60, 4 * 24 * 60, 5 * 24 * 60};

  private final @NotNull Path statsPath;
  /**
   * The whole document, written by save; header and stats are its two sections, taken once in the
   * constructor.
   */
  private final SettingsDocument store;
  private final SettingsStore header;
  private final SettingsStore stats;

  /** Returns the path of the stats file. */
  public static Path getStatsFile(@NotNull LicenseInfo li) {
    return li.getDataDirectory().resolve("usage-stats.yml");
  }

  /** Loads the stats file from the global data directory. */
  public static UsageStats load(@NotNull LicenseInfo li,
                                SettingsBackendFactory formatProvider,
                                @NotNull Set modifiedPaths)
  {
    var statsFile = getStatsFile(li);
    boolean isNew;
    // Filled in by SettingsFiles.load; when set, the file's path is reported to the caller through
    // modifiedPaths.
    var flag = new BooleanFlag();
    SettingsDocument doc;

    if (Files.isRegularFile(statsFile)) {
      isNew = false;
      doc = SettingsFiles.load(statsFile, formatProvider, flag);
    }
    else {
      doc = new SettingsDocument();
      doc.setBackendFactory(formatProvider);
      isNew = true;
    }

    if (flag.isSet())
      modifiedPaths.add(statsFile);

    var currentTimeMillis = System.currentTimeMillis();
    var stats = new UsageStats(statsFile, doc);
    // Only a freshly created document gets its period start set here; an existing file keeps its
    // stored start.
    if (isNew && stats.header.getLong(NODE_STARTED, 0) == 0)
      stats.header.putLong(NODE_STARTED, currentTimeMillis);

    // Runs after the header is ready, so the previous run's times are read before being
    // overwritten.
    stats.recordStartup(currentTimeMillis);

    return stats;
  }

  /** Returns true if stats sending (upload) is due. */
  public static boolean isDueForSend(@NotNull UsageStats stats, int thresholdDays) {
    if (forceSending)
      return true;

    var currentTimeMillis = System.currentTimeMillis();
    // A missing start reads as 0, so the result is true. With thresholdDays 7, the start must lie
    // at or before now minus 604,800,000 ms.
    return stats.header.getLong(NODE_STARTED, 0) <= currentTimeMillis - 24 * 3600 * 1000L * thresholdDays;
  }

  /** Returns true if the stats were started at least `days` days ago. */
  public static boolean isActiveForDays(@NotNull UsageStats stats, int days) {
    var currentTimeMillis = System.currentTimeMillis();
    // Unlike isDueForSend, a missing start defaults to now, so the result is false for any
    // positive days and true for days 0.
    return stats.header.getLong(NODE_STARTED, currentTimeMillis) <= currentTimeMillis - 24 * 3600 * 1000L * days;
  }

  /** Schedules an asynchronous stats transmission. Resets stats upon success. */
  public static void sendStatsAsync(@NotNull String postURL,
                                    @NotNull UsageStats stats,
                                    boolean transferOverNetwork,
                                    @NotNull ProgressMonitor pm,
                                    @NotNull Executor scheduler)
  {
    scheduler.execute(() -> {
      try {
        // No uid means setIdentity was last given a null uid or licenseType.
        if (stats.header.getString(NODE_UID, null) == null)
          return; // usage statistics disabled

        if (!Files.isRegularFile(stats.statsPath))
          return; // statistics was never written; there's nothing to transmit

        var currentTimeMillis = System.currentTimeMillis();

        // When false, nothing is sent, but the counters are still reset and the period restarted
        // below.
        if (transferOverNetwork) {
          var connection = (HttpURLConnection)pm.openConnection(URI.create(postURL).toURL());
          connection.setDoOutput(true);
          Streams.connect(connection);

          // store the transferred time before pushing data
          stats.header.putLong(NODE_TRANSFERRED, currentTimeMillis);
          // Writing the file first means the uploaded bytes carry the new transferred and
          // lastRunUpTo values.
          stats.save(true);

          try (var out = Streams.getOutputStream(connection);
               var in = Files.newInputStream(stats.statsPath))
          {
            // The file's bytes become the request body.
            Streams.copy(in, out);
          }

          Streams.readResponse(connection);
          connection.disconnect();
        }

        // Reached only if every step above succeeded; an IOException skips the reset, so the
        // counters survive for the next attempt. The header keeps uid and the other identity
        // fields.
        stats.stats.reset();
        stats.header.putLong(NODE_STARTED, currentTimeMillis);
        stats.save(true);
      }
      catch (IOException e) {
        log.error(e.getMessage(), e);
      }
    });
  }

  private UsageStats(@NotNull Path statsPath,
                     @NotNull SettingsDocument doc) {
    this.statsPath = statsPath;
    this.store = doc;
    header = doc.section("header");
    stats = doc.section("stats");
  }

  public void setIdentity(@Nullable String uid,
                          @Nullable String licenseType,
                          int build,
                          @NotNull String os,
                          @NotNull String osv) {
    // Both values are required. Otherwise only uid and licenseType are removed, which makes
    // sendStatsAsync return without sending; build, os and osv keep their old values.
    if (uid != null && licenseType != null) {
      header.putString(NODE_UID, uid);
      header.putString(NODE_LICENSE_TYPE, licenseType);
      header.putInt(NODE_BUILD, build);
      header.putString(NODE_OS, os);
      header.putString(NODE_OS_VERSION, osv);
    } else {
      header.remove(NODE_UID);
      header.remove(NODE_LICENSE_TYPE);
    }
  }

  public void recordInvocation(@NotNull String code) {
    // Creates the code's section on first use, unlike find in the getters below.
    var invocationStats = stats.section(code);
    var invocationCount = invocationStats.getInt(NODE_INVOCATION_COUNT, 0);
    invocationStats.putInt(NODE_INVOCATION_COUNT, invocationCount + 1);

    var today = today();
    // A second call on the same day raises only invocations; the first call on a later day also
    // raises invocationDays.
    if (invocationStats.getInt(NODE_INVOCATION_LAST, 0) != today) {
      invocationStats.putInt(NODE_INVOCATION_LAST, today);
      invocationStats.putInt(NODE_INVOCATION_DAYS, invocationStats.getInt(NODE_INVOCATION_DAYS, 0) + 1);
    }
  }

  public void save(boolean needUpload) {
    // Each save stamps the current time, so the last save of a run becomes that run's end for the
    // next recordStartup.
    header.putLong("lastRunUpTo", System.currentTimeMillis());
    SettingsFiles.save(store, statsPath, needUpload);
  }

  public int getInvocations(@NotNull String invocationName) {
    // Returns null for codes never recorded, giving 0 without creating a section.
    var info = stats.find(invocationName);

    return info == null
      ? 0
      : info.getInt(NODE_INVOCATION_COUNT, 0);
  }

  public int getInvocationDays(@NotNull String invocationName) {
    var info = stats.find(invocationName);

    return info == null
      ? 0
      : info.getInt(NODE_INVOCATION_DAYS, 0);
  }

  /** Returns the invocation counts of all entries last invoked within the past `daysBack` days. */
  public Map getRecentInvocations(int daysBack) {
    var result = new HashMap();
    var allInvocations = stats.asMap();
    // Day numbers of the form year*10000+month*100+day grow with the date, so plain integer
    // comparison works; daysBack 0 keeps only entries last invoked today.
    var recentDate = toDayNumber(LocalDate.now().minusDays(daysBack));
    for (var invocationName : allInvocations.keySet()) {
      // Entries that are not maps are skipped.
      if (!(allInvocations.get(invocationName) instanceof Map invocationsMap)) continue;
      var invocationCount = invocationsMap.get(NODE_INVOCATION_COUNT);
      var lastInvocationDay = invocationsMap.get(NODE_INVOCATION_LAST);
      // Entries whose count or last day is not an Integer are left out of the result.
      if (invocationCount instanceof Integer && lastInvocationDay instanceof Integer last) {
        if (last < recentDate)
          continue;

        result.put(invocationName, invocationCount);
      }
    }

    return result;
  }

  private void recordStartup(long currentTimeMillis) {
    // Both read as -1 when absent, as on the first run.
    var lastInvocationStartup  = header.getLong("lastRunStartup", -1);
    var lastInvocationShutdown = header.getLong("lastRunUpTo",   -1);

    // reset the up-to time; `save()` sets it again
    header.putLong("lastRunStartup", currentTimeMillis);
    // -1 marks a run that has not saved yet; if the process ends without a save, the next startup
    // skips the bucketing.
    header.putLong("lastRunUpTo", -1);

    if (lastInvocationStartup < 0 || lastInvocationShutdown < 0) return;
    // Integer division truncates, so 119 seconds counts as 1 minute.
    long durationMinutes = (lastInvocationShutdown - lastInvocationStartup) / 1000 / 60;
    // Scans from the largest bound down and records the first bound not above the duration. 90
    // minutes hits 60 and records running.duration.h1; 3000 minutes hits 2880 and records d2; 3
    // minutes records m1; a negative duration matches no bound and records nothing.
    for (var i = durationBucketsMinutes.length - 1; i >= 0; i--) {
      var boundary = durationBucketsMinutes[i];
      if (durationMinutes >= boundary) {
        String name;
	    // Bound 0 falls through to the minutes name and gives m0.
	    if (boundary > 0 && boundary % (24 * 60) == 0)             // whole days
	      name = "d" + boundary / (24 * 60);
	    else if ((boundary > 0) && boundary % 60 == 0)             // whole hours
	      name = "h" + boundary / 60;
	    else
	      name = "m" + boundary;

	    recordInvocation("running.duration." + name);
        break;
      }
    }
  }

  private static int today() {
    return toDayNumber(LocalDate.now());
  }

  private static int toDayNumber(LocalDate date) {
    // For month 3, day 7, the result is year*10000 + 307.
    return date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
  }
}
