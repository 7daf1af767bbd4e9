/*
 * Callback contract for tree changes; each of its five methods receives a SimpleTreeEvent carrying
 * the tree and affected node.
 */
package de.melvolin.cclib.tree.event;

import java.util.EventListener;

public interface SimpleTreeListener extends EventListener {

	public void nodeChanged(SimpleTreeEvent ste);
	
	public void nodeInserted(SimpleTreeEvent ste);
	
	public void nodeRemoved(SimpleTreeEvent ste);
	
	public void selectionChanged(SimpleTreeEvent ste);
	
	public void nodeExpansionChanged(SimpleTreeEvent ste);
	
}
