package de.melvolin.cclib.html;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.MyEditorKit;

/**
 * The HTML and the plain text of a selection, which can be inserted into another document.
 */
public class HTMLText {
  private static final Pattern FONT_SIZE = Pattern.compile("(<font[^>]*?) size=\"([^\"]*)\"",
      Pattern.CASE_INSENSITIVE);

  protected String htmlText = "";
  protected String plainText = "";
  /**
   * True when the selection lies within one paragraph: insert then adds its text runs to the
   * paragraph at the insertion point instead of new paragraphs.
   */
  protected boolean contentOnly = false;

  public HTMLText() {
  }

  public HTMLText(JEditorPane src) throws IOException, BadLocationException {
    int start = src.getSelectionStart();
    int length = src.getSelectionEnd() - start;
    StringWriter sw = new StringWriter();
    src.getEditorKit().write(sw, src.getDocument(), start, length);
    htmlText = fixFontSizes(sw.toString());
    plainText = src.getDocument().getText(start, length);
  }

  /**
   * Inserts the runs of the selection, with their character attributes, at pos.
   */
  public void insert(Document doc, int pos) throws IOException, BadLocationException {
    MyEditorKit kit = new MyEditorKit();
    HTMLDocument src = (HTMLDocument) kit.createDefaultDocument();
    kit.read(new StringReader(htmlText), src, 0);
    ElementIterator it = new ElementIterator(src);
    for (Element e = it.first(); e != null; e = it.next()) {
      if (e.isLeaf()) {
        String text = src.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset())
            .replace("\n", "");
        doc.insertString(pos, text, new SimpleAttributeSet(e.getAttributes()));
        pos += text.length();
      }
    }
  }

  /**
   * A font size with a unit, such as "14pt", is written as a size attribute of the font tag, and
   * HTML reads that attribute only as a number from 1 to 7. This moves such sizes into the tag's
   * style, so they read back as the size the text had.
   */
  public String fixFontSizes(String html) {
    Matcher m = FONT_SIZE.matcher(html);
    StringBuffer fixed = new StringBuffer();
    while (m.find()) {
      String size = m.group(2);
      String tag = size.matches("[+-]?\\d+") ? m.group()
          : m.group(1) + " style=\"font-size: " + size + "\"";
      m.appendReplacement(fixed, Matcher.quoteReplacement(tag));
    }
    m.appendTail(fixed);
    return fixed.toString();
  }

  public String toString() {
    return plainText;
  }
}
