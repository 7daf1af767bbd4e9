/*
 * Pairs a tree with one affected node for listeners; the tree also serves as the EventObject
 * source.
 */
package de.melvolin.cclib.tree.event;

import de.melvolin.cclib.tree.SimpleTree;
import de.melvolin.cclib.tree.SimpleTreeNode;

import java.util.EventObject;

public class SimpleTreeEvent extends EventObject {
	
	private SimpleTree tree;
	private SimpleTreeNode node;
	
	/**
	 * A null tree makes the EventObject constructor throw IllegalArgumentException.
	 */
	public SimpleTreeEvent(SimpleTree tree, SimpleTreeNode node){
		super(tree);
		this.tree=tree;
		this.node=node;
	}
	
	public SimpleTree getSourceTree(){
		return tree;
	}
	
	public SimpleTreeNode getAffectedNode(){
		return node;
	}
	
}
