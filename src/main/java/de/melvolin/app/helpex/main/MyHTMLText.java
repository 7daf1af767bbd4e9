package de.melvolin.app.helpex.main;

import de.melvolin.cclib.html.HTMLText;
import de.melvolin.cclib.text.StringExt;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;

/**
 *
 * MyHTMLText encapsulates the htmlText and the plainText from a selection.
 * Additionally it supports inserting it into a Document
 *
 */

public class MyHTMLText extends HTMLText {

  public MyHTMLText() {
    super();
  }

  public MyHTMLText(HelpEditorPane src)  throws IOException, BadLocationException {
    super(src);
    int start = src.getSelectionStart();
    // The superclass result is overwritten with HTML covering only the selection, start to end.
    htmlText = copyHTML(src,start,src.getSelectionEnd()-start);
  }

  /**
   * Takes the document of the editor pane in combination with the specification of a segment,
   * consisting of start-position and length and builds HTML-Text that covers this
   * segment. The plain text of the segment is stored, the HTML-Text is returned.
   *
   * @param src     The Editorpane to get text from
   * @param start   The start-position of the selected text within this Document
   * @param length  The length of the selected text
   *
   **/
  public String copyHTML(HelpEditorPane src,int start,int length)
           throws IOException, BadLocationException {
    StringExt se = new StringExt();
    MyDocument doc = (MyDocument)src.getDocument();

    // A selection inside one paragraph is marked contentOnly, so insert hands it to the superclass
    // instead of parsing htmlText as HTML.
    if(doc.getParagraphElement(start).equals(doc.getParagraphElement(start+length)))
      contentOnly = true;
    else contentOnly = false;

    MyEditorKit kit = (MyEditorKit)src.getEditorKit();

    StringWriter sw = new StringWriter();
    kit.write(sw,doc, start, length);
    String html = fixFontSizes(sw.getBuffer().toString());
    // All line breaks are removed from the written HTML, leaving it on one line.
    html = se.removeChars(html,"\r");
    html = se.removeChars(html,"\n");
    // The plain text is stored as a side effect; only the HTML is returned.
    plainText = doc.getText(start,length);
    return html;
  }

  /**
   * Inserts the stored text into the given Document at the given position.
   *
   * @param doc   The Document to insert the htmlText in
   * @param pos   The insertion point
   *
   **/
  public void insert(Document doc, int pos) throws IOException, BadLocationException {
    MyEditorKit kit = new MyEditorKit();
    // Multi-paragraph content is parsed by a fresh MyEditorKit into doc at pos.
    if(contentOnly) super.insert(doc,pos);
    else kit.read(new StringReader(htmlText), doc, pos);
  }

}
