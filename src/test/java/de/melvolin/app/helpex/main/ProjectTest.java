/*
 * Drives the project panel of a main window opened on a fresh copy of the sample help set,
 * covering open, showing and editing pages, adding, renaming, moving and deleting topics,
 * keywords, saving, reopening, and the unsaved-changes prompt. node walks the tree by titles, hto
 * unwraps a node's HelpTreeObject, select sets the selection on the event thread, and describe
 * flattens the whole tree into one string. Several tests compare describe before a save with
 * describe after reopening, so anything save drops or changes shows up as a difference. read loads
 * saved files from the copy's folder to check links, the map and the index.
 */
package de.melvolin.app.helpex.main;

import static de.melvolin.app.helpex.main.GuiTestSupport.*;
import static org.junit.Assert.*;

import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;
import de.melvolin.app.helpex.tree.HelpTreeRootObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.help.HelpSet;
import javax.swing.JOptionPane;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs on a whole help set, through the main window's project panel.
 */
public class ProjectTest {
  private FrmMain frm;
  private ProjectPanel pp;
  private File hs;

  @Before
  public void setUp() throws Exception {
    hs = sampleHelpSet();
    frm = openIn(hs);
    pp = frm.prjPnl;
  }

  @After
  public void tearDown() throws Exception {
    onEdt(() -> frm.dispose());
  }

  /**
   * Descends one level per title, starting at the root. If siblings share a title, the last one
   * wins because found is overwritten, and a missing title fails with its name.
   */
  private HelpTreeNode node(String... titles) {
    HelpTreeNode node = (HelpTreeNode) pp.getModel().getRoot();
    for (String title : titles) {
      HelpTreeNode found = null;
      for (Enumeration e = node.children(); e.hasMoreElements();) {
        HelpTreeNode child = (HelpTreeNode) e.nextElement();
        if (hto(child).getTitle().equals(title)) {
          found = child;
        }
      }
      assertNotNull("no topic " + title, found);
      node = found;
    }
    return node;
  }

  private static HelpTreeObject hto(HelpTreeNode node) {
    return (HelpTreeObject) node.getUserObject();
  }

  private void select(HelpTreeNode node) throws Exception {
    onEdt(() -> pp.tree.setSelectionPath(new TreePath(node.getPath())));
  }

  /** Title, internal title, icon, title page and keywords of every topic, in tree order. */
  private String describe() {
    // Starts with the root's text, then skips the root in preorder. Each topic goes on its own
    // line, indented two spaces per level, as title|internal title|icon|title page|keywords.
    StringBuilder sb = new StringBuilder(((HelpTreeNode) pp.getModel().getRoot()).toString());
    Enumeration e = ((HelpTreeNode) pp.getModel().getRoot()).preorderEnumeration();
    e.nextElement();
    while (e.hasMoreElements()) {
      HelpTreeNode n = (HelpTreeNode) e.nextElement();
      HelpTreeObject h = hto(n);
      java.util.List<Object> keys = new java.util.ArrayList<>(h.getIndexEntries());
      // Sorting with null uses natural order, so the keyword list does not depend on the order in
      // which the entries are held.
      keys.sort(null);
      sb.append("\n" + "  ".repeat(n.getLevel()) + h.getTitle() + "|" + h.getIntTitle() + "|"
          + h.getNodeIcon() + "|" + h.isTitlePage() + "|" + keys);
    }
    return sb.toString();
  }

  private String read(String path) throws Exception {
    // Paths are relative to the help set's folder. For example, "topic1/topic2.htm" is the page of
    // a child of Welcome.
    return new String(Files.readAllBytes(new File(hs.getParentFile(), path).toPath()), "UTF-8");
  }

  @Test
  public void openFillsTreeFromHelpSet() throws Exception {
    assertEquals("Sample Help\n  Welcome|topic1|book.gif|true|[welcome]\n"
        + "    Installing|topic2||false|[setup]\n    Running|topic3||false|[setup]\n"
        + "  Reference|topic4||false|[]", describe());
    HelpTreeRootObject root = (HelpTreeRootObject) ((HelpTreeNode) pp.getModel().getRoot()).getUserObject();
    // The sample holds topic1 to topic4, so the next free suffix is 5.
    assertEquals(5, root.getNextNodeSuffix());
    assertEquals("the tree shows titles", "Welcome", node("Welcome").toString());
    assertFalse(pp.isChangesPending());
  }

  @Test
  public void tocHeadingWithoutTargetLeavesItsItemsInPlace() throws Exception {
    // Wraps Welcome in a "Part" heading that has no target, and leaves Reference out of the TOC.
    // After reopening, the heading is gone, Welcome keeps its child, and Reference no longer
    // appears.
    Files.write(new File(hs.getParentFile(), "TOC.xml").toPath(), ("<toc version=\"2.0\">\n"
        + "<tocitem text=\"Part\">\n<tocitem text=\"Welcome\" target=\"item1\" image=\"book\">\n"
        + "<tocitem text=\"Installing\" target=\"item2\"/>\n</tocitem>\n</tocitem>\n"
        + "<tocitem text=\"Running\" target=\"item3\"/>\n</toc>\n").getBytes());
    onEdt(() -> pp.open(hs));
    assertEquals("Sample Help\n  Welcome|topic1|book.gif|true|[welcome]\n"
        + "    Installing|topic2||false|[setup]\n  Running|topic3||false|[setup]", describe());
  }

  @Test
  public void selectingTopicShowsItsPageAndKeepsEdits() throws Exception {
    select(node("Welcome", "Installing"));
    javax.swing.text.Document doc = pp.editor.getDocument();
    assertTrue(doc.getText(0, doc.getLength()).contains("Installing the program"));
    StyleSheet styles = ((HTMLDocument) doc).getStyleSheet();
    assertEquals("bold", styles.getRule("h1").getAttribute(CSS.Attribute.FONT_WEIGHT).toString());
    assertEquals("style.css wins", "4pt", styles.getRule("p").getAttribute(CSS.Attribute.MARGIN_TOP).toString());
    assertFalse("showing a page changes nothing", pp.isChangesPending());
    // Inserting text marks the project changed. Leaving the page and returning must give back the
    // very same Document, so the edit survives without a save.
    int at = doc.getText(0, doc.getLength()).indexOf("Installing");
    // The Callable form of onEdt is used because insertString throws a checked exception, which
    // the Runnable form cannot pass on. The same applies to the save calls below.
    onEdt(() -> { doc.insertString(at, "Edited ", null); return null; });
    assertTrue(pp.isChangesPending());
    select(node("Reference"));
    assertTrue(pp.editor.getText().contains("Reference. See"));
    select(node("Welcome", "Installing"));
    assertSame(doc, pp.editor.getDocument());
    assertTrue(doc.getText(0, doc.getLength()).contains("Edited Installing"));
  }

  @Test
  public void newHelpSetAndTopicsSaveAndOpenAgain() throws Exception {
    File dir = Files.createTempDirectory("new").toFile();
    onEdt(() -> pp.newHelpSet(dir, "My Help"));
    assertEquals("My Help", describe());
    // After selecting First, the next topic is added under it as a child.
    HelpTreeNode first = onEdt(() -> pp.addTopic("First"));
    select(first);
    HelpTreeNode child = onEdt(() -> pp.addTopic("Child"));
    assertEquals("My Help\n  First|topic1||false|[]\n    Child|topic2||false|[]", describe());
    assertEquals(1, hto(child).getMapTargetNo());
    select(child);
    Files.createDirectories(dir.toPath().resolve("images"));
    Files.copy(getClass().getResourceAsStream("/pic.gif"), dir.toPath().resolve("images/pic.gif"));
    // Inserts pic.gif at 60 by 40. The src of the first character element, resolved against the
    // document base, must point to the copy in the new folder's images directory.
    onEdt(() -> frm.insertImage("pic.gif", 60, 40));
    HTMLDocument shown = (HTMLDocument) pp.editor.getDocument();
    String src = shown.getCharacterElement(0).getAttributes().getAttribute(HTML.Attribute.SRC).toString();
    assertTrue("the image resolves before saving", new File(new java.net.URL(shown.getBase(), src).toURI()).exists());
    assertTrue("the default style sheet is created", new File(dir, "style.css").exists());
    onEdt(() -> { pp.save(); return null; });
    assertTrue(new File(dir, "topic1/topic2.htm").exists());
    String page = new String(Files.readAllBytes(new File(dir, "topic1/topic2.htm").toPath()));
    // The page is saved one folder down, in topic1, so its style sheet link must read
    // "../style.css".
    assertTrue(page, page.matches("(?s).*<link[^>]*href=\"../style.css\".*"));
    String before = describe();
    onEdt(() -> pp.open(new File(dir, "My Help.hs")));
    assertEquals(before, describe());
  }

  @Test
  public void newTopicTakesNextSuffixAndMapNumber() throws Exception {
    select(node("Welcome"));
    HelpTreeNode extra = onEdt(() -> pp.addTopic("Extra"));
    assertSame(node("Welcome"), extra.getParent());
    assertEquals("topic5", hto(extra).getIntTitle());
    assertEquals(5, hto(extra).getMapTargetNo());
    assertEquals(6, ((HelpTreeRootObject) ((HelpTreeNode) pp.getModel().getRoot()).getUserObject()).getNextNodeSuffix());
    assertTrue(pp.isChangesPending());
  }

  @Test
  public void renameInTreeSetsTitle() throws Exception {
    HelpTreeNode welcome = node("Welcome");
    onEdt(() -> pp.getModel().valueForPathChanged(new TreePath(welcome.getPath()), "Start"));
    assertTrue(welcome.getUserObject() instanceof HelpTreeObject);
    assertEquals("Start", hto(welcome).getTitle());
    assertEquals("topic1", hto(welcome).getIntTitle());
    assertTrue(pp.isChangesPending());
    HelpTreeNode root = (HelpTreeNode) pp.getModel().getRoot();
    onEdt(() -> pp.getModel().valueForPathChanged(new TreePath(root), "Renamed Help"));
    assertEquals("Renamed Help", ((HelpTreeRootObject) root.getUserObject()).getPrjName());
  }

  @Test
  public void moveTopicKeepsLinksAfterSave() throws Exception {
    HelpTreeNode installing = node("Welcome", "Installing");
    // The tree's private selected field is set directly, and addElement then moves that node under
    // the given parent, here the root.
    Field selected = pp.tree.getClass().getDeclaredField("selected");
    selected.setAccessible(true);
    selected.set(pp.tree, installing);
    onEdt(() -> pp.tree.addElement(pp.getModel().getRoot()));
    assertSame(pp.getModel().getRoot(), installing.getParent());
    java.net.URL base = hto(installing).getHTMLDocument().getBase();
    // The moved page's base must follow it, so that images/book.gif still resolves.
    assertTrue("the moved page shows its images", new File(new java.net.URL(base, "images/book.gif").toURI()).exists());
    onEdt(() -> { pp.save(); return null; });
    // After saving, the page lives at the top level as topic2.htm. Its own links are rewritten for
    // the new place, and topic4's link to it is updated.
    assertFalse(new File(hs.getParentFile(), "topic1/topic2.htm").exists());
    String moved = read("topic2.htm");
    assertTrue(moved, moved.contains("href=\"topic1.htm\""));
    assertTrue(moved, moved.contains("src=\"images/book.gif\""));
    assertTrue(moved, moved.matches("(?s).*<link[^>]*href=\"style.css\".*"));
    assertTrue(read("topic4.htm"), read("topic4.htm").contains("href=\"topic2.htm\""));
    onEdt(() -> pp.open(hs));
    assertEquals("topic2", hto(node("Installing")).getIntTitle());
  }

  @Test
  public void deleteTopicRemovesItsFilesOnSave() throws Exception {
    select(node("Welcome", "Running"));
    onEdt(() -> pp.deleteTopic());
    // Deleting only marks the topic. Its file stays until save, which also drops item3 from
    // Map.jhm.
    assertTrue(new File(hs.getParentFile(), "topic1/topic3.htm").exists());
    onEdt(() -> { pp.save(); return null; });
    assertFalse(new File(hs.getParentFile(), "topic1/topic3.htm").exists());
    assertFalse(read("Map.jhm").contains("item3"));
    onEdt(() -> pp.open(hs));
    assertEquals(1, node("Welcome").getChildCount());
  }

  @Test
  public void viewMenuShowsInternalTitles() throws Exception {
    // Each click toggles the tree between titles and internal titles.
    onEdt(() -> frm.jMenuViewIntTitles.doClick());
    assertEquals("topic2", pp.getModel().getChild(node("Welcome"), 0).toString());
    onEdt(() -> frm.jMenuViewIntTitles.doClick());
    assertEquals("Installing", pp.getModel().getChild(node("Welcome"), 0).toString());
  }

  @Test
  public void keywordsAreEditedAndSharedKeywordSaved() throws Exception {
    select(node("Reference"));
    // setKeywords replaces the selected topic's keywords, and an empty array clears them. Because
    // Running gets "run", only Installing and Reference still share "setup".
    onEdt(() -> pp.setKeywords(new String[] {"setup", "reference"}));
    select(node("Welcome"));
    onEdt(() -> pp.setKeywords(new String[0]));
    assertEquals(0, hto(node("Welcome")).getIndexEntries().size());
    select(node("Welcome", "Running"));
    onEdt(() -> pp.setKeywords(new String[] {"run"}));
    onEdt(() -> { pp.save(); return null; });
    String before = describe();
    onEdt(() -> pp.open(hs));
    assertEquals(before, describe());
    // A shared keyword is saved as one index item, with one child per topic, giving that topic's
    // title and map target.
    assertTrue(read("Index.xml").matches("(?s).*<indexitem text=\"setup\">\\s*<indexitem text=\"Installing\" "
        + "target=\"item2\"/>\\s*<indexitem text=\"Reference\" target=\"item4\"/>\\s*</indexitem>.*"));
  }

  @Test
  public void savedHelpSetOpensInJavaHelpAndInEditor() throws Exception {
    select(node("Welcome"));
    onEdt(() -> pp.addTopic("Added"));
    onEdt(() -> pp.getModel().valueForPathChanged(new TreePath(node("Reference").getPath()), "Manual"));
    onEdt(() -> { pp.save(); return null; });
    assertFalse(pp.isChangesPending());
    String before = describe();
    onEdt(() -> pp.open(hs));
    assertEquals(before, describe());
    // Loads the saved files with JavaHelp itself. Five map IDs must exist, item5 being the added
    // topic, along with home item1 and both navigator views.
    HelpSet helpSet = new HelpSet(null, hs.toURI().toURL());
    for (int i = 1; i <= 5; i++) {
      assertTrue("item" + i, helpSet.getCombinedMap().isValidID("item" + i, helpSet));
    }
    assertEquals("item1", helpSet.getHomeID().id);
    assertNotNull(helpSet.getNavigatorView("TOC"));
    assertNotNull(helpSet.getNavigatorView("Index"));
  }

  @Test
  public void unsavedChangesAreOffered() throws Exception {
    onEdt(() -> pp.setChangesPending(true));
    // Each answer thread is started before checkSave opens its modal prompt, which holds onEdt
    // until the pane gets a value. CANCEL returns false, NO returns true and keeps the changes,
    // and YES saves.
    answerOption(JOptionPane.CANCEL_OPTION, null);
    assertFalse(onEdt(() -> frm.checkSave()));
    answerOption(JOptionPane.NO_OPTION, null);
    assertTrue(onEdt(() -> frm.checkSave()));
    assertTrue(pp.isChangesPending());
    answerOption(JOptionPane.YES_OPTION, null);
    assertTrue(onEdt(() -> frm.checkSave()));
    assertFalse(pp.isChangesPending());
  }
}
