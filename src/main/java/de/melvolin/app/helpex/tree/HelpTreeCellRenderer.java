/*
 * Draws each row with the icon named by its node, loaded from the images folder under the
 * DNDJTree's project path, or with Swing's default icons when the node names none.
 */
package de.melvolin.app.helpex.tree;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class HelpTreeCellRenderer extends DefaultTreeCellRenderer {
  public HelpTreeCellRenderer() {
    super();
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    String icon = getIcon(value);
    // Example: project path /p and icon a.gif give /p/images/a.gif where the separator is a slash.
    if (icon.length() > 0) {
      ImageIcon i = new ImageIcon(((DNDJTree)tree).getPrjPath() + File.separator + "images" + File.separator + icon);
      setIcon(i);
      setLeafIcon(i);
      setOpenIcon(i);
      setClosedIcon(i);
    } else {
      // One renderer instance draws every row, so the defaults must be restored after a row whose
      // own icon replaced them.
      setLeafIcon(getDefaultLeafIcon());
      setOpenIcon(getDefaultOpenIcon());
      setClosedIcon(getDefaultClosedIcon());
      if (leaf) {
        setIcon(getDefaultLeafIcon());
      } else if (expanded) {
        setIcon(getDefaultOpenIcon());
      } else {
        setIcon(getDefaultClosedIcon());
      }
    }
    return this;
  }

  private String getIcon(Object value) {
    String icon = "";
    HelpTreeNode node = (HelpTreeNode) value;
    
    // The root gets an empty name, so it is drawn with the default icons.
    if (node.isRoot() == false) {
      HelpTreeObject hto = (HelpTreeObject) node.getUserObject();
      icon = hto.getNodeIcon();
    }
    return icon;
  }
}
