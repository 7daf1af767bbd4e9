package de.melvolin.cclib.html;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.JEditorPane;
import javax.swing.text.html.MyEditorKit;

/**
 * Editor pane for HTML pages, edited through a MyEditorKit.
 */
public class HTMLEditorPane extends JEditorPane {

  /**
   * Owner of the contents this pane puts on the clipboard.
   */
  protected ClipboardOwner defaultClipboardOwner = new ClipboardOwner() {
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
  };

  public HTMLEditorPane() {
    setEditorKit(new MyEditorKit());
  }
}
