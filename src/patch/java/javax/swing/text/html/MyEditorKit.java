package javax.swing.text.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;

/**
 * Editor kit for help pages: its documents are MyDocuments on the kit's own style sheet, and it
 * writes every CSS attribute of an element into its style attribute, so that what a page shows
 * reads back the same.
 */
public class MyEditorKit extends HTMLEditorKit {
  private StyleSheet styleSheet = null;

  /**
   * Unlike HTMLEditorKit's, the sheet belongs to this kit only.
   */
  public void setStyleSheet(StyleSheet s) {
    styleSheet = s;
  }

  public StyleSheet getStyleSheet() {
    return styleSheet != null ? styleSheet : super.getStyleSheet();
  }

  public Document createDefaultDocument() {
    StyleSheet ss = new StyleSheet();
    ss.addStyleSheet(getStyleSheet());
    return createDefaultDocument(ss);
  }

  /**
   * As in every HTMLEditorKit document, the kit's default HTML rules lie beneath ss's own.
   */
  public Document createDefaultDocument(StyleSheet ss) {
    ss.addStyleSheet(super.getStyleSheet());
    MyDocument doc = new MyDocument(ss);
    doc.setAsynchronousLoadPriority(-1);
    return doc;
  }

  public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
    if (doc instanceof HTMLDocument) {
      new MyHTMLWriter(out, (HTMLDocument) doc, pos, len).write();
    } else {
      super.write(out, doc, pos, len);
    }
  }

  /**
   * HTMLWriter turns the font, colour, weight and style of a block element into tags that it then
   * leaves out, and writes a font size with a unit as a size attribute that reads back as nothing.
   * This writer puts both into a style attribute.
   */
  static class MyHTMLWriter extends HTMLWriter {

    MyHTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
      super(w, doc, pos, len);
    }

    protected void writeAttributes(AttributeSet attr) throws IOException {
      Map style = new LinkedHashMap();
      Enumeration names = attr.getAttributeNames();
      while (names.hasMoreElements()) {
        Object name = names.nextElement();
        Object value = attr.getAttribute(name);
        if (name instanceof CSS.Attribute) {
          style.put(name.toString(), value);
        } else if (name == HTML.Attribute.SIZE && !value.toString().matches("[+-]?\\d+")) {
          style.put(CSS.Attribute.FONT_SIZE.toString(), value);
        } else if (!(name instanceof HTML.Tag || name instanceof StyleConstants
            || name == HTML.Attribute.ENDTAG)) {
          write(" " + name + "=\"" + value + "\"");
        }
      }
      if (style.size() > 0) {
        write(" style=\"");
        for (Iterator it = style.entrySet().iterator(); it.hasNext();) {
          Map.Entry entry = (Map.Entry) it.next();
          write(entry.getKey() + ": " + entry.getValue() + "; ");
        }
        write("\"");
      }
    }
  }
}
