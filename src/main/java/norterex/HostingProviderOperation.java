/*
 * A hosting-provider request that the manager runs through execute, followed by an optional finish
 * hook. Its static helper builds the user-facing error text. When the selection is complete and
 * several sites exist for the hosting type, the text names the chosen site as likely wrong and
 * lists the alternatives. Otherwise it points to the configuration for the given name. The
 * exception message is appended only when it is non-null and the error is neither an HTTP 4xx
 * status nor an SSL failure.
 */
package norterex;

import java.util.List;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;

public interface HostingProviderOperation {
	public void execute(@NotNull ProgressReporter reporter, @NotNull CancelToken cancelToken) throws RequestCancelledException;

	public static String buildErrorMessage(@NotNull String string, Exception ex, HostingType hostingType, @NotNull ProviderSelection providerSelection) {
		StringBuilder b = new StringBuilder();
		if (providerSelection.isComplete() && providerSelection.getFullSitesFor(hostingType).size() > 1) {
			ProviderSite site = providerSelection.getSelectedSite();
			b.append("Your chosen hosting provider '");
			b.append(Assertions.notNull(site).getName());
			b.append("' is probably invalid for this repository.");
			b.append("\n\n");
			b.append("The hosting provider");
			List<String> siteNames = providerSelection.getFullSitesFor(hostingType).stream().map(siteToMap -> "'" + siteToMap.getName() + "'").toList();
			if (siteNames.size() > 1) {
				b.append("s");
			}
			b.append(" ");
			b.append(String.join(", ", siteNames));
			b.append(" may be suitable instead.");
			b.append("\n\n");
			b.append("Review your selection of the hosting provider, as well as your hosting provider settings in the preferences.");
		} else {
			b.append("Your NorteRex Hosting Provider configuration for ");
			b.append(string);
			b.append(" is probably invalid.");
			b.append("\n\n");
			b.append("Review your settings in the Preferences.");
		}
		String message = ex.getMessage();
		if (message == null) {
			return b.toString();
		}
		if (ex instanceof HttpStatusException httpException) {
			int status = httpException.getStatusCode();
			// Client errors such as 404 get no details; a 500 still has its message appended.
			if (status >= 400 && status < 500) {
				return b.toString();
			}
		} else if (ex instanceof SSLException) {
			return b.toString();
		}
		b.append("\n\nError details:\n\n").append(message);
		return b.toString();
	}

	/**
	 * runOperation calls this in a finally block, so overrides run after success, failure or
	 * cancellation alike.
	 */
	default public void finish() {
	}
}
