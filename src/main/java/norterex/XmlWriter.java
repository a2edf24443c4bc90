/*
 * Serializes an element to the writer with an identity transformer and no XML declaration, then
 * writes the line separator once. Transformer errors are rethrown as IOException.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;

final class XmlWriter {
  private final Writer writer;
  private final String indent;
  private final boolean newLines;
  private final String lineSeparator;

  XmlWriter(@NotNull Writer writer, @NotNull String indent, boolean newLines, @NotNull String lineSeparator) {
    this.writer = writer;
    this.indent = indent;
    this.newLines = newLines;
    this.lineSeparator = lineSeparator;
  }

  void write(@NotNull XmlNode node) throws IOException {
    try {
      final Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.INDENT, newLines ? "yes" : "no");
      // Only the length of the indent string is used, not its characters, so "  " gives an amount
      // of 2.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent.length()));
      transformer.transform(new DOMSource(node.element), new StreamResult(writer));
      // The separator follows the element even when newLines is false, so consecutive writes start
      // on separate lines.
      writer.write(lineSeparator);
    } catch (TransformerException e) {
      throw new IOException(e);
    }
  }
}
