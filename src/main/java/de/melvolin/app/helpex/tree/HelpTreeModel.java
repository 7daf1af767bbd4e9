package de.melvolin.app.helpex.tree;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The model of the help tree.
 */
public class HelpTreeModel extends DefaultTreeModel {

  public HelpTreeModel(HelpTreeNode root) {
    super(root);
  }

  /**
   * A node renamed in the tree keeps its user object and takes the new text as its title, or as
   * the project name at the root.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
    HelpTreeNode node = (HelpTreeNode) path.getLastPathComponent();
    Object userObject = node.getUserObject();
    if (userObject instanceof HelpTreeObject) {
      ((HelpTreeObject) userObject).setTitle(newValue.toString());
    } else if (userObject instanceof HelpTreeRootObject) {
      ((HelpTreeRootObject) userObject).setPrjName(newValue.toString());
    } else {
      node.setUserObject(newValue);
    }
    nodeChanged(node);
  }
}
