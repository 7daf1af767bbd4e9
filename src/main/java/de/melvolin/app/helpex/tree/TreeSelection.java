/*
 * Carries one object through a drag under a single flavor equal to the one DNDJTree checks, and
 * getTransferData returns it only for that flavor.
 */
package de.melvolin.app.helpex.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class TreeSelection implements Transferable {
    private Object data;
    private static final DataFlavor flavors[] = {
	new DataFlavor(DNDJTree.class, "DNDJTree")
    };

	public TreeSelection(Object o) {
        this.data=o;
    }

     public DataFlavor[] getTransferDataFlavors() {
        // Returns a copy, so callers cannot change the shared static array.
        return flavors.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor seekedflavor) {
        for (int i=0; i<flavors.length; i++) {
            if (flavors[i].equals(seekedflavor)) {
                return true;
            }
        }
        return false;
    }

    public Object getTransferData(DataFlavor seekedflavor) throws IOException, UnsupportedFlavorException  {
        if (seekedflavor.equals(flavors[0])) {
            return this.data;
        }
        throw new UnsupportedFlavorException(seekedflavor);
    }
}
