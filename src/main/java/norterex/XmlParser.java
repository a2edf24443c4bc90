/*
 * Parses a stream into its root element with a fresh DOM builder. SAX and configuration failures
 * become XmlException, while I/O failures pass through as IOException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

final class XmlParser {
  private final InputStream stream;

  XmlParser(@NotNull InputStream stream) {
    this.stream = stream;
  }

  @NotNull
  XmlElement parse() throws IOException, XmlException {
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // With DOCTYPE declarations disallowed, any document that carries one fails with a
      // SAXException and so with an XmlException.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return new XmlElement(factory.newDocumentBuilder().parse(stream).getDocumentElement());
    } catch (SAXException | ParserConfigurationException e) {
      throw new XmlException(e.getMessage(), e);
    }
  }
}
