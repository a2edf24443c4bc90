/*
 * Lists the Git repositories of an Assembla account by fetching the account's spaces as XML, using
 * the account's user name and password. It collects every tool entry marked as a Git tool. The
 * static factory wraps the service's help texts into a descriptor.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AssemblaProvider extends XmlApiClient {
  private final Logger logger = LOG;
  public static HostingProviderDescriptor create(@NotNull ProxySettings context) {
    ServiceOptions texts = new ServiceOptions("http://www.assembla.com", null, null, "Please enter the user name from your assembla account.", "Please enter the password for your assembla account.", "Use the same login information as for the assembla website.", "If you don't have an assembla account yet, but want to use assembla, please register at assembla.com.", "Use the password from the assembla website.");
    return new AssemblaDescriptor("assembla", "Assembla", null, texts, context);
  }

  AssemblaProvider(@NotNull ProgressMonitor monitor) {
    super(monitor);
  }

  @Override
  public String getHost() {
    return "assembla.com";
  }

  public RepositoryList listRepositories(@NotNull AssemblaAccount account) throws IOException {
    XmlElement document;
    try {
      document = this.fetchDocument("www.assembla.com/spaces/my_spaces", account.getUserName(), account.getPassword());
    } catch (HttpStatusException ex) {
      // A 401 becomes a plain IOException with a fixed message. Any other HTTP status error is
      // rethrown unchanged, and XML parse errors are wrapped in an IOException.
      if (ex.getStatusCode() == 401) {
        throw new IOException("Unauthorized request (HTTP 401).");
      }

      throw ex;
    } catch (XmlException ex) {
      throw new IOException(ex);
    }

    try {
      ArrayList result = new ArrayList<>();
      // Each child of the root element is treated as one space. A space with no Git tool adds
      // nothing to the list.
      Iterator iterator = document.getRootElement().childIterator();

      while (iterator.hasNext()) {
        XmlNode repository = (XmlNode) iterator.next();
        collectRepositories(repository, result);
      }

      return new RepositoryList(result);
    } catch (XmlException ex) {
      // On a structure error the whole fetched document is logged before being wrapped, so the
      // failing XML can be inspected.
      String xml = documentToString(document);
      this.logger.error(xml, ex);
      throw new IOException(ex);
    }
  }

  private static void collectRepositories(XmlNode repository, List result) throws XmlException {
    String name = XmlUtil.child(repository, "name").getText();
    Iterator iterator = XmlUtil.children(XmlUtil.child(repository, "spaces-tools"), "spaces-tool").iterator();

    while (iterator.hasNext()) {
      XmlNode tool = (XmlNode) iterator.next();
      XmlNode url = XmlUtil.child(tool, "url");
      // Only tools whose url element has type GitTool count. The space name becomes the repository
      // name, and the second field is left empty.
      if ("GitTool".equals(url.getAttribute("type"))) {
        Location uri = Location.parse(url.getText());
        result.add(new AssemblaRepository(name, "", uri));
      }
    }

  }

  @Override
  public RepositoryList listRepositories(@NotNull CachedSite site) throws IOException {
    // The cast fails with ClassCastException if the site is not an AssemblaAccount.
    return this.listRepositories((AssemblaAccount) site);
  }
}
