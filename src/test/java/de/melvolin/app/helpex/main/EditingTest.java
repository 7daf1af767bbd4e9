/*
 * Drives the main window's editing commands end to end on the help set from sampleHelpSet, then
 * checks the shown document and the files written to the help set's folder. setUp opens the set in
 * a FrmMain, keeps its project panel and editor, and shows the first topic. Each test then acts
 * through onEdt, and any dialog a command opens is answered by a handler registered with answer
 * before the command runs. text(), at(), count() and table() read the page currently shown.
 * saveAndReopen saves and opens the project again, so later checks see only what the files kept.
 */
package de.melvolin.app.helpex.main;

import static de.melvolin.app.helpex.main.GuiTestSupport.*;
import static org.junit.Assert.*;

import de.melvolin.app.helpex.tree.HelpTreeNode;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page-editing commands of the main window, on the sample help set's Welcome page.
 */
public class EditingTest {
  private FrmMain frm;
  private ProjectPanel pp;
  private HelpEditorPane ed;
  /**
   * The help-set file; its parent folder also holds style.css, the images folder and the topic
   * pages that the tests read back from disk.
   */
  private File hs;

  /**
   * Each test starts on topic 0, so at() finds offsets in that page's text.
   */
  @Before
  public void setUp() throws Exception {
    hs = sampleHelpSet();
    frm = openIn(hs);
    pp = frm.prjPnl;
    ed = pp.editor;
    onEdt(() -> show(0));
  }

  @After
  public void tearDown() throws Exception {
    onEdt(() -> frm.dispose());
  }

  /**
   * Selecting a child of the root in the tree is what makes the editor show that topic's page.
   */
  private void show(int topic) {
    HelpTreeNode node = (HelpTreeNode) ((HelpTreeNode) pp.getModel().getRoot()).getChildAt(topic);
    pp.tree.setSelectionPath(new TreePath(node.getPath()));
  }

  /**
   * The cast relies on the editor holding a MyDocument for every page it shows.
   */
  private MyDocument doc() {
    return (MyDocument) ed.getDocument();
  }

  /**
   * Reading from 0 to getLength() is always in range, so the checked exception is only rethrown
   * unchecked and lambdas can call this freely.
   */
  private String text() {
    try {
      return doc().getText(0, doc().getLength());
    } catch (javax.swing.text.BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns -1 when s is absent. Offsets move after every edit, so tests call this again after
   * each change rather than keeping an old offset.
   */
  private int at(String s) {
    return text().indexOf(s);
  }

  /**
   * Counts every element of that name anywhere in the tree, nested ones included, because
   * ElementIterator walks depth first.
   */
  private int count(String tag) {
    int n = 0;
    ElementIterator it = new ElementIterator(doc());
    for (Element e = it.first(); e != null; e = it.next()) {
      n += e.getName().equals(tag) ? 1 : 0;
    }
    return n;
  }

  /**
   * The first table in document order, or null when the page has none.
   */
  private Element table() {
    ElementIterator it = new ElementIterator(doc());
    for (Element e = it.first(); e != null; e = it.next()) {
      if (e.getName().equals("table")) {
        return e;
      }
    }
    return null;
  }

  /**
   * After reopening, the tree is rebuilt, so topic 0 has to be selected again before text() means
   * the same page.
   */
  private void saveAndReopen() throws Exception {
    onEdt(() -> {
      pp.save();
      pp.open(hs);
      show(0);
      return null;
    });
  }

  @Test
  public void copyAndPasteAcrossParagraphsAndWithinOne() throws Exception {
    onEdt(() -> {
      // The selection runs from "sample." to the end of "A note", across paragraph ends, and the
      // empty selection sits just after "image above" (11 characters), so the paste must add whole
      // paragraphs.
      ed.select(at("sample."), at("note") + 4);
      ed.copy();
      ed.select(at("image above") + 11, at("image above") + 11);
      ed.paste();
      return null;
    });
    assertTrue(text(), text().contains("image above\nsample. See Running and Reference.\nA note\n"));
    // lastIndexOf picks the later of the two "A note" paragraphs that are now on the page.
    Element note = doc().getParagraphElement(text().lastIndexOf("A note"));
    assertEquals("note", note.getAttributes().getAttribute(HTML.Attribute.CLASS));

    // Counted before the second paste, so a paste that split or added paragraphs would change the
    // count.
    int paragraphs = count("p");
    onEdt(() -> {
      int start = at("Welcome");
      // With replace set to false, bold is added to the 7 characters of "Welcome" while their
      // other attributes are kept.
      doc().setCharacterAttributes(start, 7, bold(), false);
      ed.select(start, start + 7);
      ed.copy();
      // The caret goes right after "Cell B" (6 characters), inside a table cell whose paragraph
      // has class "table".
      ed.select(at("Cell B") + 6, at("Cell B") + 6);
      ed.paste();
      return null;
    });
    assertEquals("within one paragraph nothing is split", paragraphs, count("p"));
    assertTrue(text().contains("Cell BWelcome"));
    // Adding 6 skips "Cell B", giving the offset of the pasted "W".
    int pasted = at("Cell BWelcome") + 6;
    assertTrue(StyleConstants.isBold(doc().getCharacterElement(pasted).getAttributes()));
    assertEquals("table", doc().getParagraphElement(pasted).getAttributes().getAttribute(HTML.Attribute.CLASS));
  }

  private static javax.swing.text.SimpleAttributeSet bold() {
    javax.swing.text.SimpleAttributeSet set = new javax.swing.text.SimpleAttributeSet();
    StyleConstants.setBold(set, true);
    return set;
  }

  /** Every element with its non-StyleConstants attributes, as the page shows it. */
  private static String describe(MyDocument d) throws Exception {
    StringBuilder sb = new StringBuilder();
    ElementIterator it = new ElementIterator(d);
    for (Element e = it.first(); e != null; e = it.next()) {
      sb.append(e.getName());
      AttributeSet as = e.getAttributes();
      for (Enumeration n = as.getAttributeNames(); n.hasMoreElements();) {
        Object k = n.nextElement();
        // Keys of the StyleConstants kind and the element's HTML.Tag name are left out, so the CSS
        // and HTML attributes are what the two descriptions compare.
        if (!(k instanceof StyleConstants) && !(k instanceof HTML.Tag)) {
          sb.append(" " + k + "=" + as.getAttribute(k));
        }
      }
      // Leaves add their text, so lost or moved content also makes the descriptions differ.
      if (e.isLeaf()) {
        sb.append(" '" + d.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()) + "'");
      }
      sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * Reads styled HTML into one document, writes it through MyEditorKit and reads the output into a
   * second document. Both must describe alike, so nothing the first page shows is lost in writing.
   */
  @Test
  public void styledParagraphAndTableSurviveWriteAndRead() throws Exception {
    String html = "<html><body><p style=\"font-family: Monospaced; font-size: 18pt; color: #ff0000; "
        + "font-weight: bold; font-style: italic; margin-left: 20pt; margin-top: 3pt; text-align: center\">"
        + "Styled <font size=\"5\">big</font> <span style=\"font-size: 16pt\">pt</span></p>"
        + "<table style=\"width: 80%; background-color: #eeeeee\"><tr><td valign=\"top\" style=\"padding: 3pt; "
        + "margin: 2pt; width: 50%; border-top-width: 1pt; background-color: #00ff00\"><p class=\"table\">c1</p>"
        + "</td><td style=\"width: 50%\"><p class=\"table\">c2</p></td></tr></table></body></html>";
    MyEditorKit kit = new MyEditorKit();
    MyDocument first = (MyDocument) kit.createDefaultDocument();
    kit.read(new StringReader(html), first, 0);
    StringWriter out = new StringWriter();
    kit.write(out, first, 0, first.getLength());
    MyDocument second = (MyDocument) kit.createDefaultDocument();
    kit.read(new StringReader(out.toString()), second, 0);
    String shown = describe(first);
    // This proves the first read kept the block's bold weight and the cell's valign, so the
    // equality below compares documents that really carry such attributes.
    assertTrue(shown, shown.contains("font-weight=bold") && shown.contains("valign=top"));
    // The written HTML is the failure message, so a mismatch shows what the writer produced.
    assertEquals(out.toString(), shown, describe(second));
  }

  @Test
  public void undoAndRedoFromEditMenu() throws Exception {
    String before = text();
    onEdt(() -> {
      // The editor is told it has focus before it is edited, as in the other undo test, and the
      // Edit menu's undo then acts on this document.
      ed.this_focusGained(null);
      doc().insertString(at("Welcome"), "Hello ", null);
      frm.jMenuEditUndo.doClick();
      return null;
    });
    assertEquals(before, text());
    onEdt(() -> frm.jbtnRedo.doClick());
    assertTrue(text().contains("Hello Welcome"));
  }

  /**
   * Inserting R and then S at "Welcome" after Q gives "QRSWelcome"; two undos remove S and R but
   * not Q, because Q was typed before the page was shown again. Later, Z is typed and page 1 is
   * shown, so the undo must leave the Welcome page as "QZWelcome".
   */
  @Test
  public void undoActsOnShownPageOnce() throws Exception {
    MyDocument welcome = doc();
    onEdt(() -> {
      ed.this_focusGained(null);
      welcome.insertString(at("Welcome"), "Q", null);
      show(1);
      show(0);
      welcome.insertString(at("Welcome"), "R", null);
      welcome.insertString(at("Welcome"), "S", null);
      frm.jMenuEditUndo.doClick();
      frm.jMenuEditUndo.doClick();
      return null;
    });
    assertTrue(text().contains("QWelcome"));
    // Once R and S are undone nothing is left to undo, so the menu item is disabled.
    assertFalse("the history starts with the shown page", frm.jMenuEditUndo.isEnabled());

    onEdt(() -> {
      welcome.insertString(at("Welcome"), "Z", null);
      show(1);
      frm.jMenuEditUndo.doClick();
      return null;
    });
    // Page 1's text is unchanged, so the undo did not act on the hidden page.
    assertTrue(text().contains("Reference. See"));
    assertTrue("a hidden page keeps its edits", welcome.getText(0, welcome.getLength()).contains("QZWelcome"));
  }

  @Test
  public void toolbarCombosApplyAndFollowCaret() throws Exception {
    onEdt(() -> {
      // Selects the 6 characters of "sample" before the combos are set, so the size and font apply
      // to that word only.
      ed.select(at("sample"), at("sample") + 6);
      frm.jcbSize.setSelectedItem("18");
      frm.jcbFont.setSelectedItem("Monospaced");
      ed.setCaretPosition(at("Reference"));
      return null;
    });
    // With the caret in "Reference" the size combo follows the caret and shows that text's size,
    // not the 18 just chosen.
    assertEquals("12", frm.jcbSize.getSelectedItem());
    AttributeSet set = doc().getCharacterElement(at("sample") + 1).getAttributes();
    assertEquals(18, StyleConstants.getFontSize(set));
    assertEquals("Monospaced", StyleConstants.getFontFamily(set));
    onEdt(() -> ed.setCaretPosition(at("sample") + 3));
    assertEquals("18", frm.jcbSize.getSelectedItem());
    assertEquals("Monospaced", frm.jcbFont.getSelectedItem());

    onEdt(() -> {
      ed.setCaretPosition(at("Reference"));
      // The style combo sets the class of the paragraph holding the caret.
      frm.jcbStyle.setSelectedItem("note");
    });
    assertEquals("note", doc().getParagraphElement(at("Reference")).getAttributes().getAttribute(HTML.Attribute.CLASS));
    saveAndReopen();
    assertEquals(18, StyleConstants.getFontSize(doc().getCharacterElement(at("sample") + 1).getAttributes()));
    assertEquals("note", doc().getParagraphElement(at("Reference")).getAttributes().getAttribute(HTML.Attribute.CLASS));
  }

  @Test
  public void paragraphStyleAppliesAndSavesStyle() throws Exception {
    onEdt(() -> ed.setCaretPosition(at("Welcome")));
    // The handler fills in the dialog and presses OK once the dialog appears; it must be
    // registered before the menu action opens the dialog.
    answer(w -> w instanceof ParaStyleDialog, w -> {
      ParaStyleDialog d = (ParaStyleDialog) w;
      d.jcbBold.setSelected(true);
      d.jcbFntFamily.setSelectedItem("Monospaced");
      d.jtfMLeft.setText("30pt");
      d.jbtnOk.doClick();
    });
    onEdt(() -> frm.jMenuFormatParaStyle_actionPerformed(null));
    AttributeSet para = doc().getParagraphElement(at("Welcome")).getAttributes();
    assertEquals("bold", para.getAttribute(CSS.Attribute.FONT_WEIGHT).toString());
    assertEquals("Monospaced", doc().getFont(doc().getCharacterElement(at("Welcome")).getAttributes()).getFamily());
    saveAndReopen();
    para = doc().getParagraphElement(at("Welcome")).getAttributes();
    assertEquals("bold", para.getAttribute(CSS.Attribute.FONT_WEIGHT).toString());
    assertEquals("30pt", para.getAttribute(CSS.Attribute.MARGIN_LEFT).toString());

    onEdt(() -> ed.setCaretPosition(at("Reference")));
    answer(w -> w instanceof ParaStyleDialog, w -> {
      ParaStyleDialog d = (ParaStyleDialog) w;
      d.jcbItalic.setSelected(true);
      // Registered before Save Style is pressed, so the name prompt it opens gets "fancy".
      answerOption(JOptionPane.OK_OPTION, "fancy");
      d.jbtnSaveStyle.doClick();
      d.jbtnOk.doClick();
    });
    onEdt(() -> frm.jMenuFormatParaStyle_actionPerformed(null));
    String css = new String(Files.readAllBytes(new File(hs.getParentFile(), "style.css").toPath()));
    // Saving a style adds a rule for p.fancy to style.css on disk.
    assertTrue(css, css.contains("p.fancy{") && css.contains("font-style:italic"));
    assertEquals("fancy", doc().getParagraphElement(at("Reference")).getAttributes().getAttribute(HTML.Attribute.CLASS));
    // The page's style sheet also gets the rule, so the new class shows at once.
    assertEquals("italic", doc().getStyleSheet().getStyle("p.fancy").getAttribute(CSS.Attribute.FONT_STYLE).toString());
    // The new style must also be offered in the toolbar's style combo.
    boolean offered = false;
    for (int i = 0; i < frm.jcbStyle.getItemCount(); i++) {
      offered |= "fancy".equals(frm.jcbStyle.getItemAt(i));
    }
    assertTrue(offered);

    AtomicReference<Color> shown = new AtomicReference<>();
    onEdt(() -> ed.setCaretPosition(at("A note")));
    answer(w -> w instanceof ParaStyleDialog, w -> {
      // The dialog shows the "A note" paragraph's colour, which is given as a colour name, as the
      // field's background.
      shown.set(((ParaStyleDialog) w).jtfCol.getBackground());
      ((ParaStyleDialog) w).jbtnCancel.doClick();
    });
    onEdt(() -> frm.jMenuFormatParaStyle_actionPerformed(null));
    assertEquals("a named colour", Color.blue, shown.get());

    File cssFile = new File(hs.getParentFile(), "style.css");
    // Replacing style.css with a folder makes writing the style file fail.
    assertTrue(cssFile.delete() && cssFile.mkdir());
    AtomicBoolean told = new AtomicBoolean();
    onEdt(() -> ed.setCaretPosition(at("image above")));
    answer(w -> w instanceof ParaStyleDialog, w -> {
      answerOption(JOptionPane.OK_OPTION, "plain");
      // Nested so that it waits for the error message that Save Style shows.
      answer(x -> optionPane(x) != null && optionPane(x).getMessageType() == JOptionPane.ERROR_MESSAGE, x -> {
        told.set(true);
        optionPane(x).setValue(JOptionPane.OK_OPTION);
      });
      ((ParaStyleDialog) w).jbtnSaveStyle.doClick();
      ((ParaStyleDialog) w).jbtnOk.doClick();
    });
    onEdt(() -> frm.jMenuFormatParaStyle_actionPerformed(null));
    assertTrue("a style file that cannot be written", told.get());
    // After the failed save the paragraph gets no class.
    assertNull(doc().getParagraphElement(at("image above")).getAttributes().getAttribute(HTML.Attribute.CLASS));
  }

  @Test
  public void tableCommands() throws Exception {
    onEdt(() -> ed.setCaretPosition(at("Reference")));
    // A count of zero and a count that is not a number are both rejected, and the page keeps its
    // one table.
    assertFalse(onEdt(() -> frm.insertTable("0")));
    assertFalse(onEdt(() -> frm.insertTable("two")));
    assertEquals(1, count("table"));
    onEdt(() -> ed.setCaretPosition(at("Cell A")));
    onEdt(() -> ed.insertTableRow());
    // A table element's children are its rows, and a row's children are its cells.
    assertEquals(2, table().getElementCount());
    onEdt(() -> ed.setCaretPosition(at("Cell A")));
    onEdt(() -> ed.insertTableCol());
    assertEquals(3, table().getElement(0).getElementCount());
    onEdt(() -> ed.setCaretPosition(at("Cell A")));
    onEdt(() -> ed.deleteTableCol());
    onEdt(() -> ed.setCaretPosition(at("Cell B")));
    onEdt(() -> ed.deleteTableCol());
    assertEquals(1, table().getElement(0).getElementCount());
    // At the table's start offset the last remaining column is not deleted.
    onEdt(() -> ed.setCaretPosition(table().getStartOffset()));
    onEdt(() -> ed.deleteTableCol());
    assertEquals("the only column stays", 1, table().getElement(0).getElementCount());
    onEdt(() -> ed.setCaretPosition(table().getStartOffset()));
    onEdt(() -> ed.deleteTableRow());
    onEdt(() -> ed.setCaretPosition(table().getStartOffset()));
    onEdt(() -> ed.deleteTableRow());
    assertEquals("the last row stays", 1, table().getElementCount());

    onEdt(() -> ed.setCaretPosition(at("image above")));
    assertTrue(onEdt(() -> frm.insertTable("3")));
    assertEquals(2, count("table"));
    saveAndReopen();
    assertEquals(2, count("table"));

    // Page 1's table has a table tag without attributes and cells without a width, and the column
    // commands must work there too.
    onEdt(() -> show(1));
    onEdt(() -> ed.setCaretPosition(at("First cell")));
    onEdt(() -> ed.insertTableCol());
    assertEquals("a table tag without attributes", 1, table().getElementCount());
    assertEquals(3, table().getElement(0).getElementCount());
    onEdt(() -> ed.setCaretPosition(at("Line one")));
    onEdt(() -> ed.deleteTableCol());
    assertEquals(1, table().getElementCount());
    assertEquals("cells without a width", 2, table().getElement(0).getElementCount());
    assertTrue(text().contains("First cell") && !text().contains("Line one"));
  }

  /**
   * Builds a Tab key press, with or without Shift, and passes it straight to the editor's key
   * handler; the event is returned so tests can check whether it was consumed.
   */
  private KeyEvent tab(boolean shift) throws Exception {
    KeyEvent e = new KeyEvent(ed, KeyEvent.KEY_PRESSED, 0, shift ? KeyEvent.SHIFT_DOWN_MASK : 0,
        KeyEvent.VK_TAB, '\t');
    onEdt(() -> ed.this_keyPressed(e));
    return e;
  }

  @Test
  public void tabMovesThroughTableAndAddsRowsAndListItems() throws Exception {
    onEdt(() -> ed.setCaretPosition(at("Cell A")));
    assertTrue(tab(false).isConsumed());
    assertEquals(at("Cell B"), ed.getCaretPosition());
    assertTrue(tab(true).isConsumed());
    assertEquals(at("Cell A"), ed.getCaretPosition());
    onEdt(() -> ed.setCaretPosition(at("Cell B")));
    tab(false);
    // Tab in the last cell appends a row, and the caret moves to the new row's text.
    assertEquals("Tab in the last cell appends a row", 2, table().getElementCount());
    assertEquals(at("new row"), ed.getCaretPosition());

    int items = count("li");
    onEdt(() -> ed.setCaretPosition(at("First item") + 2));
    assertTrue(tab(false).isConsumed());
    // Inside a list, Tab adds one list item.
    assertEquals(items + 1, count("li"));

    onEdt(() -> ed.setCaretPosition(at("Welcome")));
    assertFalse("outside tables and lists Tab is left alone", tab(false).isConsumed());
  }

  @Test
  public void tablePropertiesDialogRewritesTable() throws Exception {
    onEdt(() -> ed.setCaretPosition(at("Cell A")));
    // A style-sheet rule gives every cell a background; the dialog must not take it for a border.
    doc().getStyleSheet().addRule("td { background-color: #ffffee }");
    AtomicReference<Color> tableColour = new AtomicReference<>();
    AtomicBoolean border = new AtomicBoolean();
    answer(w -> w instanceof TableDialog, w -> {
      try {
        tableColour.set(((JTextField) field(w, "jtfTbBgCol")).getBackground());
        border.set(((JCheckBox) field(w, "jcbBorder")).isSelected());
        ((JTextField) field(w, "jtfTbWidth")).setText("60%");
        ((JTextField) field(w, "jtfPadding")).setText("4pt");
        ((JCheckBox) field(w, "jcbBorder")).setSelected(true);
        ((javax.swing.JButton) field(w, "jbtnOk")).doClick();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    onEdt(() -> frm.jMenuTableProperties_actionPerformed(null));
    // The table's background is given by a colour name, and the dialog shows that colour.
    assertEquals("a named colour", Color.yellow, tableColour.get());
    assertFalse("a style-sheet background is no border", border.get());
    assertEquals("60%", table().getAttributes().getAttribute(CSS.Attribute.WIDTH).toString());
    AttributeSet cell = table().getElement(0).getElement(0).getAttributes();
    // A padding of 4pt reaches each cell and shows as its top padding, among other sides.
    assertEquals("4pt", cell.getAttribute(CSS.Attribute.PADDING_TOP).toString());
    // Ticking the border box gives each cell a 1pt top border width.
    assertEquals("1pt", cell.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH).toString());
    // Rewriting the table keeps the cells' text.
    assertTrue(text().contains("Cell A") && text().contains("Cell B"));
  }

  @Test
  public void insertImageFromProjectFolder() throws Exception {
    File images = new File(hs.getParentFile(), "images");
    // Copies the test image into the project's images folder, so the insert finds it there.
    Files.copy(getClass().getResourceAsStream("/pic.gif"), new File(images, "pic.gif").toPath());
    onEdt(() -> {
      // The first child of the first topic lies one folder down, so the image path must climb with
      // "../".
      HelpTreeNode sub = (HelpTreeNode) ((HelpTreeNode) pp.getModel().getRoot()).getChildAt(0).getChildAt(0);
      pp.tree.setSelectionPath(new TreePath(sub.getPath()));
      ed.setCaretPosition(at("Installing"));
      frm.insertImage("pic.gif", 60, 40);
    });
    // The image is inserted at the caret, so it is the character element just before "Installing".
    Element img = doc().getCharacterElement(at("Installing") - 1);
    assertEquals("img", img.getName());
    String src = img.getAttributes().getAttribute(HTML.Attribute.SRC).toString();
    assertEquals("../images/pic.gif", src);
    // Resolving src against the document base must reach the copied file.
    assertTrue(new File(new java.net.URL(doc().getBase(), src).toURI()).exists());
    onEdt(() -> { pp.save(); return null; });
    // The saved page file must keep the relative src.
    String page = new String(Files.readAllBytes(new File(hs.getParentFile(), "topic1/topic2.htm").toPath()));
    assertTrue(page, page.contains("src=\"../images/pic.gif\""));
  }
}
