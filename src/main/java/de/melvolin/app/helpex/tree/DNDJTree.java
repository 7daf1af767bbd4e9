/*
 * Lets the user move a topic node onto another node in the same help tree by drag and drop. The
 * tree is its own drag source and drop target. A drag gesture stores the selected node in
 * selected. dragOver expands and selects the node under the pointer, and drop passes that node to
 * addElement, which moves the stored node beneath it. Files the loader reports for a moved node
 * are queued, and removeDeletedNodeDocs deletes them later in one batch.
 */
package de.melvolin.app.helpex.tree;

import de.melvolin.app.helpex.io.DocLoader;
import de.melvolin.app.helpex.main.LinkReplacer;
import de.melvolin.app.helpex.main.ProjectPanel;
import de.melvolin.cclib.text.DNDComponentInterface;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class DNDJTree extends JTree implements Serializable, DNDComponentInterface, DropTargetListener, DragSourceListener, DragGestureListener {
  static final long serialVersionUID = 1545467917819896244L;

  // Drag and Drop
  DropTarget dropTarget = null;

  DragSource dragSource = null;

  /**
   * Node captured when the drag starts; drop never reads the transferred data, so addElement moves
   * this node.
   */
  private HelpTreeNode selected;

  /**
   * Project folder, passed to DocLoader and LinkReplacer and used by the cell renderer to locate
   * icons.
   */
  private String loadPath = "";

  /**
   * Built from the same class and name as the flavor in TreeSelection, so drags started here pass
   * the checks in dragOver and drop.
   */
  private DataFlavor df = new DataFlavor(this.getClass(), "DNDJTree");

  private boolean inDrag = false;

  /**
   * File paths queued by addDeletedNodes and emptied by removeDeletedNodeDocs.
   */
  private Vector deletedFiles = new Vector(0);

  private ProjectPanel prjPnl = null;

  DocLoader dl = null;
  
  /**
   * Current state of the title switch, so toggleTopicTitles walks the tree only when the requested
   * state differs.
   */
  private boolean showIntTitles = false;

  public DNDJTree(HelpTreeModel model, String loadPath, ProjectPanel parent) {
    super(model);
    dropTarget = new DropTarget(this, this);
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    this.loadPath = loadPath;
    this.prjPnl = parent;
    dl = new DocLoader(loadPath);
    
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Leaves prjPnl and dl unset, so addElement throws on its first line and the catch leaves the
   * tree unchanged.
   */
  public DNDJTree() {
    dropTarget = new DropTarget(this, this);
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getPrjPath() {
    return loadPath;
  }

  public void dragEnter(DropTargetDragEvent event) {
    // Accepts a move for any data; the flavor is checked only in dragOver and drop.
    event.acceptDrag(DnDConstants.ACTION_MOVE);
  }

  public void dragExit(DropTargetEvent event) {
  }

  public void dragOver(DropTargetDragEvent event) {
    if (event.isDataFlavorSupported(df)) {
      HelpTreeNode hitNode = getTreeNode(event.getLocation());
      if (hitNode != null) {
        // Expanding the hovered node makes its children reachable as targets; the root is not
        // expanded, but it can still be selected as a target.
        if (hitNode.isRoot() == false) {
          this.expandPath(new TreePath(hitNode.getPath()));
        }
        this.setSelectionPath(new TreePath(hitNode.getPath()));
      }
    }
  }

  private HelpTreeNode getTreeNode(Point location) {
    TreePath treePath = this.getPathForLocation(location.x, location.y);
    if (treePath != null)
      return (HelpTreeNode) treePath.getLastPathComponent();
    return null;
  }

  public boolean isInDrag() {
    return inDrag;
  }

  public void toggleTopicTitles(boolean showIntTitle) {
    if (showIntTitles != showIntTitle) {
      switchChildTitles((HelpTreeNode)this.getModel().getRoot(), showIntTitle);
      showIntTitles = showIntTitle;
    }
  }
  
  private void switchChildTitles(HelpTreeNode parent, boolean showIntTitle) {
    HelpTreeObject hto;
    HelpTreeNode child;

    // Visits only descendants, so the root's own user object is never cast or changed.
    Enumeration theChildren = parent.children();
    while (theChildren.hasMoreElements()) {
      child = (HelpTreeNode) theChildren.nextElement();
      hto = (HelpTreeObject) child.getUserObject();
      hto.setShowIntTitle(showIntTitle);
      switchChildTitles(child, showIntTitle);
    }
  }

  public void drop(DropTargetDropEvent event) {
    try {
      Transferable transferable = event.getTransferable();
      if (transferable.isDataFlavorSupported(df)) {
        event.acceptDrop(DnDConstants.ACTION_MOVE);
        // The target is the node under the pointer, or null over empty space, which addElement
        // ignores.
        Object s = getTreeNode(event.getLocation());
        addElement(s);
        event.getDropTargetContext().dropComplete(true);
      } else {
        event.rejectDrop();
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      System.err.println("Exception" + exception.getMessage());
      event.rejectDrop();
    }
  }

  public void dropActionChanged(DropTargetDragEvent event) {
  }

  public void dragGestureRecognized(DragGestureEvent event) {
    // A drag starts only when a node is selected; inDrag stays true until dragDropEnd.
    selected =  (HelpTreeNode) this.getLastSelectedPathComponent();
    if (selected != null) {
      TreeSelection obj = new TreeSelection(selected);
      inDrag = true;
      dragSource.startDrag(event, DragSource.DefaultMoveDrop, obj, this);
    }
  }

  public void dragDropEnd(DragSourceDropEvent event) {
    inDrag = false;
  }

  public void dragEnter(DragSourceDragEvent event) {
  }

  public void dragExit(DragSourceEvent event) {
  }

  public void dragOver(DragSourceDragEvent event) {
  }

  public void dropActionChanged(DragSourceDragEvent event) {
  }

  public void addElement(Object s) {
    try {
      prjPnl.setChangesPending(true);
      HelpTreeNode dropNode = (HelpTreeNode)s;
      // The move is skipped when there is no target, when the target is the dragged node, when
      // isNodeAncestor(selected) holds for it, or when it is already the dragged node's parent.
      if ((dropNode != null) && (dropNode.equals(selected) == false) && (dropNode.isNodeAncestor(selected) == false) && (selected.getParent().equals(dropNode) == false)) {
        // Every non-root node shows its internal title while files and links are rewritten, and
        // the setting is switched back at the end.
        toggleTopicTitles(true);
        addDeletedNodes(selected);
        LinkReplacer lr = new LinkReplacer((HelpTreeModel)this.getModel(), loadPath);
        // Runs before the insert, while selected still sits under its old parent;
        // replaceAllThisLinks runs after it.
        lr.replaceAllToLinks(selected, dropNode);
        
        HelpTreeModel treeModel = (HelpTreeModel) this.getModel();

        // Appends the dragged node as the last child of the target.
        treeModel.insertNodeInto(selected, dropNode, dropNode.getChildCount());
        lr.replaceAllThisLinks(selected, dropNode, 0);    
        toggleTopicTitles(false);
        treeModel.reload();
        this.expandPath(new TreePath(dropNode.getPath()));
        this.expandPath(new TreePath(((HelpTreeNode) selected.getParent()).getPath()));
        this.setSelectionPath(new TreePath(selected.getPath()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  public void addDeletedNodes(HelpTreeNode node) {
    // Only records the paths the loader reports for the node and its internal title; nothing is
    // deleted until removeDeletedNodeDocs runs.
    deletedFiles.addAll(dl.getDeleteFiles(node, ((HelpTreeObject) node.getUserObject()).getIntTitle()));
  }
  
  public void removeDeletedNodeDocs() {
    String file = "";
    File tmpFile;

    toggleTopicTitles(true);
    Enumeration delNodes = deletedFiles.elements();
    while (delNodes.hasMoreElements()) {
      file = (String) delNodes.nextElement();
      tmpFile = new File(file);
      // A failed delete returns false and is ignored, and the path is still cleared from the queue
      // below.
      tmpFile.delete();
    }
    toggleTopicTitles(false);
    deletedFiles.clear();
  }

  public void removeElement() {
  }

  private void jbInit() throws Exception {
    this.setEditable(true);
  }

}
