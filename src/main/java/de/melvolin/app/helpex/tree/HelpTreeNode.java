package de.melvolin.app.helpex.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the help tree. Its user object is a HelpTreeObject, or the HelpTreeRootObject at the
 * root.
 */
public class HelpTreeNode extends DefaultMutableTreeNode {

  public HelpTreeNode() {
  }

  public HelpTreeNode(Object userObject) {
    super(userObject);
  }

  /**
   * Public, so that other packages can count the levels of a node.
   */
  public TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
    return super.getPathToRoot(aNode, depth);
  }
}
