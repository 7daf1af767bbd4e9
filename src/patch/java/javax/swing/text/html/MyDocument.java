package javax.swing.text.html;

import javax.swing.text.html.parser.ParserDelegator;

/**
 * The HTML document of a help page. It carries its own parser, so setOuterHTML, insertBeforeStart
 * and insertAfterEnd work on any instance.
 */
public class MyDocument extends HTMLDocument {

  public MyDocument() {
    this(new StyleSheet());
  }

  public MyDocument(StyleSheet styles) {
    super(styles);
    setParser(new ParserDelegator());
    // Pages are read through Readers, so a charset named in a page's meta tag is not applied.
    putProperty("IgnoreCharsetDirective", Boolean.TRUE);
  }
}
