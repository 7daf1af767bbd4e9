/*
 * Round-trips a style sheet: the default sheet that StyleSheetWriter creates is parsed, a custom
 * p.fancy rule is added, the sheet is written to a file and imported back. Each style is then
 * compared through StyleSheetExt.getStyleString, so the writer must keep every declaration that
 * the string form shows.
 */
package de.melvolin.cclib.html;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

import org.junit.Test;

/**
 * The default style sheet and the writer that stores saved paragraph styles.
 */
public class StyleSheetWriterTest {

  @Test
  public void writtenStyleSheetReadsBack() throws Exception {
    StringWriter css = new StringWriter();
    new StyleSheetWriter().createDefaultStyleSheet(css);
    StyleSheet ss = new StyleSheet();
    ss.addRule(css.toString());
    ss.addRule("p.fancy {font-style: italic; margin-left: 10pt; color: #ff0000}");
    assertNotNull(ss.getStyle("td"));
    assertNotNull(ss.getStyle("p.table").getAttribute(CSS.Attribute.FONT_SIZE));

    File file = File.createTempFile("style", ".css");
    new StyleSheetWriter().write(ss, file);
    StyleSheet back = new StyleSheet();
    back.importStyleSheet(file.toURI().toURL());
    for (String name : new String[] {"p", "p.table", "td", "p.fancy"}) {
      assertEquals(name, new StyleSheetExt().getStyleString(ss.getStyle(name)),
          new StyleSheetExt().getStyleString(back.getStyle(name)));
    }
    assertEquals("italic", back.getStyle("p.fancy").getAttribute(CSS.Attribute.FONT_STYLE).toString());

    // An attribute set with its own colour and p.fancy as resolve parent. Its own declaration must
    // come first and stay apart from the inherited ones, separated by "; ".
    SimpleAttributeSet inherits = new SimpleAttributeSet();
    inherits.addAttribute(CSS.Attribute.COLOR, "red");
    inherits.setResolveParent(ss.getStyle("p.fancy"));
    String style = new StyleSheetExt().getStyleString(inherits);
    assertTrue("declarations apart: " + style, style.startsWith("{color:red; "));
  }
}
