/*
 * Checks PDF export against a fresh copy of the sample help set. Each test stores settings with
 * storePdfSettings, exports, then opens the file with a PdfReader and searches the raw page
 * content streams and font dictionaries for expected text. setUp copies the sample and opens a
 * window on it before every test, and tearDown disposes that window on the event thread, so no
 * test sees another's settings file or window. The whole set is exported through exportPdf, whose
 * result is joined before the file is read. A single topic is exported through exportTopicPdf,
 * which runs directly on the event thread.
 */
package de.melvolin.app.helpex.main;

import static de.melvolin.app.helpex.main.GuiTestSupport.*;
import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import de.melvolin.app.helpex.io.Prefs;
import de.melvolin.app.helpex.tree.HelpTreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PDF export of the help set and of one topic, with the settings of the project.
 */
public class PdfTest {
  private FrmMain frm;
  private File hs;

  @Before
  public void setUp() throws Exception {
    hs = sampleHelpSet();
    frm = openIn(hs);
  }

  @After
  public void tearDown() throws Exception {
    onEdt(() -> frm.dispose());
  }

  /**
   * ISO-8859-1 maps each byte to exactly one char, so text in string operators such as "(Welcome
   * ...)" can be found as written, and byte 0x95 comes out as U+0095 for the bullet check.
   */
  private static String page(PdfReader reader, int n) throws Exception {
    return new String(reader.getPageContent(n), "ISO-8859-1");
  }

  /** The base fonts that page n uses. */
  private static String fonts(PdfReader reader, int n) {
    // getPdfObject resolves indirect references: first the page's Resources dictionary, then its
    // Font subdictionary, then each font to read its BaseFont. The names are joined without a
    // separator, so callers only test them with contains.
    PdfDictionary res = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(n).get(PdfName.RESOURCES));
    PdfDictionary fonts = (PdfDictionary) PdfReader.getPdfObject(res.get(PdfName.FONT));
    String names = "";
    for (Object key : fonts.getKeys()) {
      names += ((PdfDictionary) PdfReader.getPdfObject(fonts.get((PdfName) key))).get(PdfName.BASEFONT);
    }
    return names;
  }

  @Test
  public void settingsAreStoredUnlessNumbersAreWrong() throws Exception {
    // Seeds the project settings file with a serialized string instead of stored settings, so the
    // reads below show only what storePdfSettings wrote.
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(hs.getParent(), "project.prf")))) {
      out.writeObject("no table");
    }
    // "big" as the font size, and "one" as the break level below, are not numbers, so
    // storePdfSettings returns false and nothing is stored, as the null for pdfh shows.
    assertFalse(frm.storePdfSettings("H", "F", "Serif", "big", "1", "T", true, true));
    assertFalse(frm.storePdfSettings("H", "F", "Serif", "10", "one", "T", true, true));
    Prefs prf = new Prefs(hs.getParent() + File.separator + "project.prf");
    assertNull(prf.get("pdfh"));
    // A fractional size such as "10.5" is accepted. The two flags are stored as "no" in pshd and
    // "yes" in psft.
    assertTrue(frm.storePdfSettings("H", "F", "Serif", "10.5", "2", "T", false, true));
    prf = new Prefs(hs.getParent() + File.separator + "project.prf");
    assertEquals("H", prf.get("pdfh"));
    assertEquals("10.5", prf.get("phfs"));
    assertEquals("2", prf.get("ppbl"));
    assertEquals("no", prf.get("pshd"));
    assertEquals("yes", prf.get("psft"));
  }

  @Test
  public void helpSetExportHasTopicsBookmarksContentsAndHeaders() throws Exception {
    frm.storePdfSettings("My Header", "My Footer", "Serif", "10", "1", "Table of Contents", true, true);
    File pdf = File.createTempFile("helpset", ".pdf");
    onEdt(() -> frm.exportPdf(pdf.getPath())).join();
    // The progress bar ends full at four and is hidden once the export has finished.
    assertEquals(4, frm.jProgBar.getMaximum());
    assertEquals(4, frm.jProgBar.getValue());
    assertFalse(frm.jProgBar.isVisible());

    PdfReader reader = new PdfReader(pdf.getPath());
    // Bookmarks follow the tree: Welcome and Reference at the top, with Installing and Running
    // under Welcome.
    List marks = SimpleBookmark.getBookmark(reader);
    assertEquals("Welcome", ((Map) marks.get(0)).get("Title"));
    assertEquals("Reference", ((Map) marks.get(1)).get("Title"));
    List kids = (List) ((Map) marks.get(0)).get("Kids");
    assertEquals("Installing", ((Map) kids.get(0)).get("Title"));
    assertEquals("Running", ((Map) kids.get(1)).get("Title"));

    int pages = reader.getNumberOfPages();
    // With break level "1", Welcome and its children share page 1, Reference starts page 2, and
    // the contents page comes third.
    assertEquals("a break before each topic of level 1, then the contents", 3, pages);
    String title = page(reader, 1);
    assertTrue(title.contains("Welcome to the sample") && title.contains("Installing the program"));
    // "/img0 Do" is the content-stream operator that draws the image resource img0, so the topic's
    // picture was placed.
    assertTrue(title.contains("Cell A") && title.contains("First item") && title.contains("/img0 Do"));
    assertTrue("a table without cell widths", title.contains("Plain A") && title.contains("Plain B"));
    assertTrue("the list bullet", title.contains("(\u0095)"));
    assertTrue("serif text", fonts(reader, 1).contains("Times-Roman"));
    assertTrue("serif header", fonts(reader, 2).contains("Times-Roman"));
    // With both flags true, neither the header nor the footer is drawn on page 1.
    assertFalse("no header or footer on the title page", title.contains("My Header") || title.contains("My Footer"));
    String reference = page(reader, 2);
    assertTrue(reference.contains("Reference.") && reference.contains("My Header") && reference.contains("My Footer"));
    assertTrue(page(reader, pages).contains("Table of Contents"));
  }

  @Test
  public void headerStaysOnTitlePageUnlessSuppressed() throws Exception {
    // The first flag false keeps the header on the title page, while the second flag true still
    // drops the footer there. The sixth argument becomes the heading of the last page.
    frm.storePdfSettings("My Header", "My Footer", "Serif", "10", "1", "Topics", false, true);
    File pdf = File.createTempFile("helpset", ".pdf");
    onEdt(() -> frm.exportPdf(pdf.getPath())).join();
    PdfReader reader = new PdfReader(pdf.getPath());
    assertTrue(page(reader, 1).contains("My Header"));
    assertFalse(page(reader, 1).contains("My Footer"));
    assertTrue(page(reader, reader.getNumberOfPages()).contains("Topics"));
  }

  @Test
  public void topicExportWritesShownPage() throws Exception {
    onEdt(() -> {
      // Reference is the root's second child, index 1.
      HelpTreeNode reference = (HelpTreeNode) ((HelpTreeNode) frm.prjPnl.getModel().getRoot()).getChildAt(1);
      frm.prjPnl.tree.setSelectionPath(new TreePath(reference.getPath()));
    });
    File pdf = File.createTempFile("topic", ".pdf");
    // The temporary file is deleted, so the page count read below can only come from a file the
    // export itself wrote.
    pdf.delete();
    onEdt(() -> frm.exportTopicPdf(pdf.getPath()));
    PdfReader reader = new PdfReader(pdf.getPath());
    assertEquals(1, reader.getNumberOfPages());
    String text = page(reader, 1);
    assertTrue(text.contains("Reference.") && text.contains("Sans words"));
    // The Reference page's text is set in a SansSerif font, so its font list must not contain
    // Times-Roman.
    assertFalse("SansSerif is not serif", fonts(reader, 1).contains("Times-Roman"));
    assertTrue("a named colour", text.contains("Green words"));
    // Text after the line break must come later in the content stream than the cell's first text.
    assertTrue("a line break stays in its cell", text.indexOf("First cell") < text.indexOf("Line one"));
  }
}
