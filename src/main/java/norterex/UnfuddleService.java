/*
 * Lists the Git repositories of an Unfuddle account through its XML API. listRepositories reads
 * domain, user and password from the settings; fetchRepositories requests the repository list
 * under the account's subdomain; addRepository turns each child node into an entry with an
 * SSH-style remote and skips other version control systems. XML parse failures are rethrown as
 * IOException.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class UnfuddleService extends XmlApiClient {
  public static ServiceDescriptor createDescriptor(@NotNull ProxySettings context) {
    // Help texts and the account-plan link the descriptor shows, in the order the ServiceOptions
    // constructor takes them.
    ServiceOptions options = new ServiceOptions(
      "http://unfuddle.com/accounts/plans",
      "unfuddle.com", "Please enter the domain name from your unfuddle account.",
      "Please enter the user name from your unfuddle account.", "Please enter the password for your unfuddle account.",
      "Use the same login information as for the unfuddle website.",
      "If you don't have an unfuddle account yet, but want to use unfuddle, please register at unfuddle.com.",
      "Use the password from the unfuddle website."
    );

    return new UnfuddleDescriptor("unfuddle", "Unfuddle", null, options, context);
  }

  public UnfuddleService(@NotNull UrlConnectionFactory connectionFactory) {
    super(connectionFactory);
  }

  @Override
  public String getHost() {
    return "unfuddle.com";
  }

  public RepositoryList listRepositories(@NotNull UnfuddleSettings site) throws IOException {
    String domainName = site.getDomain(), userName = site.getUserName(), password = site.getPassword();
    return new RepositoryList(fetchRepositories(domainName, userName, password));
  }

  List fetchRepositories(String domainName, String userName, String password) throws IOException {
    try {
      // The host path carries no scheme; fetchDocument prepends https and may fall back to http.
      XmlElement document = fetchDocument(domainName + ".unfuddle.com/api/v1/repositories", userName, password);
      List res = new ArrayList();
      Iterator iterator = document.getChildren().iterator();
      while (iterator.hasNext()) {
        addRepository((XmlNode)iterator.next(), domainName, res);
      }
      return res;
    } catch (XmlException e) {
      throw new IOException(e);
    }
  }

  private static void addRepository(XmlNode element, String domainName, List repositories) throws XmlException {
    String name = XmlUtil.findChild(element, "title").getText();
    String scm = XmlUtil.findChild(element, "system").getText();
    if ("git".equals(scm)) {
      final Location remoteLocation =
        Location.parse("git@" + domainName + ".unfuddle.com:" + domainName + "/" + name + ".git");
      // The description is left empty.
      repositories.add(new RepositoryEntry(name, "", remoteLocation));
    }
  }

  @Override
  public RepositoryList listRepositories(@NotNull CachedSite settings) throws IOException {
    return listRepositories((UnfuddleSettings)settings);
  }
}
