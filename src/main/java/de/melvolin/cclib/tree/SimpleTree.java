package de.melvolin.cclib.tree;

import javax.swing.JTree;

/**
 * The tree a SimpleTreeEvent comes from.
 */
public class SimpleTree extends JTree {
}
