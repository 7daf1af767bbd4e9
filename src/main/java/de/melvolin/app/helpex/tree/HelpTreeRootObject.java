package de.melvolin.app.helpex.tree;

import java.io.Serializable;

/**
 * This class holds basic information for the root node of the tree
 */
public class HelpTreeRootObject implements Serializable {
  //TODO: review the implementation of serializable
  static final long serialVersionUID = -1309913765231166549L;

	/**
	 * Package-visible. The no-argument constructor leaves them null and 0.
	 */
	String prjName;
	int nextNodeSuffix;
	
	/**
	 * <p>Constructor: HelpTreeRootObject </p>
	 * This constructor does intentionally nothing
	 */
	public HelpTreeRootObject() {
		
	}
	

	public void setPrjName(String prjName) {
		this.prjName=prjName;
	}
	
	public void setNextNodeSuffix(int nextNodeSuffix) {
		this.nextNodeSuffix=nextNodeSuffix;
	}
	
	public String getPrjName() {
		return this.prjName;
	}
	
	public int getNextNodeSuffix() {
		return this.nextNodeSuffix;
	}
	
	/**
	 * Returns null until setPrjName is called.
	 */
	public String toString() {
		return prjName;
	}
}
