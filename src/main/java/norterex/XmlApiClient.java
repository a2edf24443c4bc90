/*
 * Base for connectors that fetch one XML document over HTTP with Basic authentication.
 * fetchDocument tries HTTPS first; requestDocument throws RedirectException on a 301, 302 or 303
 * response or on a 403 over HTTPS, and fetchDocument then retries once at the redirect target or
 * over plain HTTP. Any other failure to open the stream becomes HttpStatusException with the
 * response code. The body is parsed and, with debug logging on, pretty-printed to the log.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

abstract class XmlApiClient implements RepositoryConnector {
  private final UrlConnectionFactory connectionFactory;
  /**
   * Records the scheme of the latest attempt.
   */
  private boolean useHttps;

  protected XmlApiClient(@NotNull UrlConnectionFactory connectionFactory) {
    this.connectionFactory = connectionFactory;
  }

  protected final XmlElement fetchDocument(String host, String userName, String password)
  throws IOException, XmlException {
    try {
      useHttps = true;
      return requestDocument(URI.create("https://" + host).toURL(), userName, password);
    } catch (final RedirectException redirect) {
      LOG.info("Falling back to http://-query");
      useHttps = false;
      // Only one retry: a second RedirectException from this call propagates, as an IOException,
      // to the caller.
      return requestDocument(URI.create(redirect.location != null ? redirect.location : "http://" + host).toURL(),
                             userName, password);
    }
  }

  protected String documentToString(XmlElement element) throws IOException {
    StringWriter writer = new StringWriter(8192);
    new XmlWriter(writer, " ", true, "").write(element);
    return writer.toString();
  }

  private XmlElement requestDocument(URL url, String userName, String password) throws IOException, XmlException {
    URLConnection connection = connectionFactory.openConnection(url);
    final HttpURLConnection httpConnection = (HttpURLConnection)connection;
    httpConnection.setDoOutput(true);
    httpConnection.setRequestProperty("Accept", "application/xml");
    httpConnection.setRequestProperty("Content-type", "application/xml");

    String credentials = userName + ":" + password;
    // Encodes "user:password" using the platform default charset of getBytes.
    String base64Credentials = Streams.encodeBase64(credentials.getBytes());
    try {
      connection.setRequestProperty("Authorization", "Basic " + base64Credentials);
    } catch (final IllegalArgumentException ignored) {
      throw new IOException("Setting 'Authorization' request property has failed. Make sure you are using your " +
                            "usual username/password, not API tokens.");
    }
    httpConnection.setRequestMethod("GET");

    InputStream stream;
    try {
      stream = Streams.openStream(connection);
    } catch (IOException e) {
      // The status code decides whether the failure becomes a retry or an HttpStatusException.
      int responseCode = httpConnection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_FORBIDDEN && url.getProtocol().equals("https")) {
        // a 403 over https makes fetchDocument retry over plain http
        throw new RedirectException(null);
      } else {
        throw new HttpStatusException(e, responseCode);
      }
    }

    // Redirect codes are checked only after the stream opened successfully.
    int responseCode = httpConnection.getResponseCode();

    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
        responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
        responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
      String location = httpConnection.getHeaderField("Location");
      throw new RedirectException(location);
    }

    try {
      XmlParser parser = new XmlParser(stream);
      XmlElement document = parser.parse();
      if (LOG.isDebugEnabled()) LOG.debug("got the following document:\n" + documentToString(document));
      return document;
    } finally {
      stream.close();
    }
  }
}
