package de.melvolin.app.helpex.main;

import de.melvolin.app.helpex.io.DocLoader;
import de.melvolin.app.helpex.io.JavaHelpReader;
import de.melvolin.app.helpex.io.JavaHelpWriter;
import de.melvolin.app.helpex.tree.DNDJTree;
import de.melvolin.app.helpex.tree.HelpTreeCellRenderer;
import de.melvolin.app.helpex.tree.HelpTreeModel;
import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;
import de.melvolin.app.helpex.tree.HelpTreeRootObject;

import java.awt.BorderLayout;
import java.io.File;
import java.io.StringReader;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;
import javax.swing.tree.TreePath;

/**
 * The open help set: its topic tree beside the editor of the selected topic's page.
 */
public class ProjectPanel extends JPanel {
  private FrmMain main;
  private JScrollPane jspTree = new JScrollPane();
  HelpEditorPane editor;
  DNDJTree tree = null;
  private HelpTreeModel model = null;
  private String prjDir = null;
  private String hsFileName = null;
  private DocLoader dl = null;
  private HelpTreeNode shownNode = null;
  private boolean changesPending = false;
  private boolean showIntTitles = false;
  private UndoableEditListener changeListener = e -> setChangesPending(true);

  public ProjectPanel(FrmMain main) {
    this.main = main;
    editor = new HelpEditorPane(main);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jspTree, new JScrollPane(editor));
    split.setDividerLocation(220);
    setLayout(new BorderLayout());
    add(split, BorderLayout.CENTER);
  }

  public void setChangesPending(boolean changesPending) {
    this.changesPending = changesPending;
  }

  public boolean isChangesPending() {
    return changesPending;
  }

  public String getPrjDir() {
    return prjDir;
  }

  public HelpTreeModel getModel() {
    return model;
  }

  public HelpTreeNode getShownNode() {
    return shownNode;
  }

  /**
   * Opens the help set whose helpset file is hsFile.
   */
  public void open(File hsFile) {
    HelpTreeRootObject rootObj = new HelpTreeRootObject();
    setProject(hsFile.getParent(), hsFile.getName(), rootObj);
    JavaHelpReader reader = new JavaHelpReader(prjDir, hsFileName);
    reader.read(tree);
    rootObj.setPrjName(reader.getPrjTitle());
    rootObj.setNextNodeSuffix(reader.getLastNodeSuffix() + 1);
    // The reader leaves every topic showing its internal title.
    tree.toggleTopicTitles(true);
    tree.toggleTopicTitles(showIntTitles);
    model.reload();
  }

  /**
   * Starts an empty help set named name in the folder dir.
   */
  public void newHelpSet(File dir, String name) {
    dir.mkdirs();
    HelpTreeRootObject rootObj = new HelpTreeRootObject();
    rootObj.setPrjName(name);
    rootObj.setNextNodeSuffix(1);
    setProject(dir.getPath(), name + ".hs", rootObj);
  }

  private void setProject(String dir, String hsFile, HelpTreeRootObject rootObj) {
    prjDir = dir;
    hsFileName = hsFile;
    dl = new DocLoader(dir);
    model = new HelpTreeModel(new HelpTreeNode(rootObj));
    tree = new DNDJTree(model, dir, this);
    tree.setCellRenderer(new HelpTreeCellRenderer());
    tree.toggleTopicTitles(showIntTitles);
    tree.addTreeSelectionListener(e -> showTopic((HelpTreeNode) tree.getLastSelectedPathComponent()));
    // Renaming a topic in the tree is a change of the help set.
    model.addTreeModelListener(new TreeModelListener() {
      public void treeNodesChanged(TreeModelEvent e) {
        setChangesPending(true);
      }
      public void treeNodesInserted(TreeModelEvent e) {
      }
      public void treeNodesRemoved(TreeModelEvent e) {
      }
      public void treeStructureChanged(TreeModelEvent e) {
      }
    });
    jspTree.setViewportView(tree);
    shownNode = null;
    editor.setDocument(new MyDocument());
    changesPending = false;
  }

  /**
   * Loads the page of the topic once and keeps it on the topic.
   */
  private MyDocument loadPage(HelpTreeNode node) {
    HelpTreeObject hto = (HelpTreeObject) node.getUserObject();
    if (hto.getHTMLDocument() == null) {
      tree.toggleTopicTitles(true);
      hto.setHTMLDocument(dl.initDoc(dl.loadDocument(node.getParent(), hto.getIntTitle(), hto.getFullTitle())));
      tree.toggleTopicTitles(showIntTitles);
    }
    return hto.getHTMLDocument();
  }

  /**
   * Shows the page of the topic in the editor.
   */
  public void showTopic(HelpTreeNode node) {
    if (node == null || node.isRoot()) {
      return;
    }
    MyDocument doc = loadPage(node);
    doc.removeUndoableEditListener(changeListener);
    doc.addUndoableEditListener(changeListener);
    shownNode = node;
    editor.setDocument(doc);
    main.fillStyles(doc.getStyleSheet());
  }

  /**
   * Loads every page not loaded yet and returns the number of topics.
   */
  public int loadAllPages() {
    int count = 0;
    Enumeration nodes = ((HelpTreeNode) model.getRoot()).preorderEnumeration();
    nodes.nextElement();
    while (nodes.hasMoreElements()) {
      loadPage((HelpTreeNode) nodes.nextElement());
      count++;
    }
    return count;
  }

  /**
   * "../" once for each folder level the topic lies below the project folder.
   */
  String relPrefix(HelpTreeNode node) {
    String prefix = "";
    for (int i = 1; i < node.getLevel(); i++) {
      prefix += "../";
    }
    return prefix;
  }

  /**
   * Adds a topic under the selected one, or under the root when none is selected, with an empty
   * page that links the project's style sheet.
   */
  public HelpTreeNode addTopic(String title) throws Exception {
    HelpTreeNode root = (HelpTreeNode) model.getRoot();
    HelpTreeNode parent = (HelpTreeNode) tree.getLastSelectedPathComponent();
    if (parent == null) {
      parent = root;
    }
    HelpTreeRootObject rootObj = (HelpTreeRootObject) root.getUserObject();
    String intTitle = "topic" + rootObj.getNextNodeSuffix();
    rootObj.setNextNodeSuffix(rootObj.getNextNodeSuffix() + 1);
    int mapTargetNo = 0;
    Enumeration nodes = root.preorderEnumeration();
    nodes.nextElement();
    while (nodes.hasMoreElements()) {
      HelpTreeObject hto = (HelpTreeObject) ((HelpTreeNode) nodes.nextElement()).getUserObject();
      mapTargetNo = Math.max(mapTargetNo, hto.getMapTargetNo() + 1);
    }
    HelpTreeObject hto = new HelpTreeObject(title, intTitle, null, mapTargetNo);
    hto.setShowIntTitle(showIntTitles);
    HelpTreeNode node = new HelpTreeNode(hto);
    model.insertNodeInto(node, parent, parent.getChildCount());

    MyEditorKit kit = new MyEditorKit();
    MyDocument doc = (MyDocument) kit.createDefaultDocument(dl.getStyleSheet("style.css"));
    kit.read(new StringReader("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\""
        + relPrefix(node) + "style.css\"></head><body><p></p></body></html>"), doc, 0);
    tree.toggleTopicTitles(true);
    // The page's folder may not exist yet, so its URL is taken from the page's file.
    doc.setBase(dl.getDocFile(parent, intTitle, ".htm").toURI().resolve(".").toURL());
    tree.toggleTopicTitles(showIntTitles);
    hto.setHTMLDocument(doc);
    tree.expandPath(new TreePath(parent.getPath()));
    setChangesPending(true);
    return node;
  }

  /**
   * Deletes the selected topic with its subtopics; their files go at the next save.
   */
  public void deleteTopic() {
    HelpTreeNode node = (HelpTreeNode) tree.getLastSelectedPathComponent();
    if (node == null || node.isRoot()) {
      return;
    }
    tree.toggleTopicTitles(true);
    tree.addDeletedNodes(node);
    tree.toggleTopicTitles(showIntTitles);
    model.removeNodeFromParent(node);
    setChangesPending(true);
  }

  public void setShowIntTitles(boolean show) {
    showIntTitles = show;
    if (tree != null) {
      tree.toggleTopicTitles(show);
      model.reload();
      for (int i = 0; i < tree.getRowCount(); i++) {
        tree.expandRow(i);
      }
    }
  }

  /**
   * Makes keywords the index keywords of the selected topic.
   */
  public void setKeywords(String[] keywords) {
    HelpTreeObject hto = (HelpTreeObject) ((HelpTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
    int i = 0;
    for (; i < keywords.length; i++) {
      if (i < hto.getIndexEntries().size()) {
        hto.setIndexEntry(keywords[i], i);
      } else {
        hto.addIndexEntry(keywords[i]);
      }
    }
    while (hto.getIndexEntries().size() > i) {
      hto.removeIndexEntry(i);
    }
    setChangesPending(true);
  }

  /**
   * Writes the help set into the project folder, after removing the files of deleted and moved
   * topics.
   */
  public void save() throws Exception {
    tree.removeDeletedNodeDocs();
    tree.toggleTopicTitles(true);
    try {
      new JavaHelpWriter().write((HelpTreeNode) model.getRoot(), prjDir, hsFileName);
    } finally {
      tree.toggleTopicTitles(showIntTitles);
    }
    setChangesPending(false);
  }
}
