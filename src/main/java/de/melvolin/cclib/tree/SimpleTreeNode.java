package de.melvolin.cclib.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node a SimpleTreeEvent is about.
 */
public class SimpleTreeNode extends DefaultMutableTreeNode {
}
