/*
 * Wraps a MyHTMLText for clipboard transfer and offers two flavors: the class-specific flavor,
 * which hands out the wrapped object itself, and the string flavor, which hands out that object's
 * toString result. Any other flavor raises UnsupportedFlavorException. lostOwnership does nothing.
 */
package de.melvolin.app.helpex.main;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 *
 * Transferable for the MyHTMLText object describing the HyperText (HTML)
 * to be transfered.
 *
 *        implementation of the Transferable interface for MyHTMLText objects
 *
 *
 */
public class MyHTMLTextSelection implements Transferable, ClipboardOwner
{
  /**
   * Indexes into flavors; they must keep the same order as the array entries.
   */
  private static final int          MY_HTML_TEXT = 0;
  private static final int          STRING      = 1;

  private MyHTMLText   data;

  private static final DataFlavor[] flavors = {

    new DataFlavor(MyHTMLText.class, "MyHTMLText"),
    DataFlavor.stringFlavor, };

  public MyHTMLTextSelection(MyHTMLText data)
  {
    this.data = data;
  }

  // Transferable implementation
  public DataFlavor[] getTransferDataFlavors()   {
     // A copy is returned so that callers cannot change the shared static array.
     return flavors.clone();
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)  {
    for (int i = 0; i < flavors.length; i++) {
      // DataFlavor.equals compares the MIME types, so an equal flavor created elsewhere is also
      // accepted.
      if (flavors[i].equals(flavor)) {
        return true;
      }
    }
    return false;
  }

  public Object getTransferData(DataFlavor flavor)
    throws IOException, UnsupportedFlavorException  {
    if (flavor.equals(flavors[MY_HTML_TEXT]))  {
      return data;
    }  else if (flavor.equals(flavors[STRING]))  {
      return data.toString();
    }   else  {
      throw new UnsupportedFlavorException(flavor);
    }
  }

  // ClipboardOwner implementation

  public void lostOwnership(Clipboard clipboard, Transferable contents)
  {
  }
}
