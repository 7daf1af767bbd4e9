package de.melvolin.app.helpex.tree;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.text.html.MyDocument;

/*
 * this object represents a node within the treemodel of the JTree
 * Every HelpTreeObject contains a reference to an HTML document and also cotains functionality to "live" as
 * a node of a TreeModel
 */
public class HelpTreeObject implements Serializable {
  //TODO: review the implementation of serializable
  static final long serialVersionUID = -781535754414729591L;

	//The displayed name of this treeobject (could afterwards be changed by 
	// the user)
	private String title = "";
	
	// internal title name (only shown internal)
	private String intTitle = "";
  
	// internal full title
  private String fullTitle = "";
	
	// associated icon
	private String icon = "";

	// map target number
	private int mapTargetNo = -1;
	
  // Reference to the MyDocument object associated to this node
  private MyDocument hd ;
	
	// a collection of actually allocated indexEntries
	private Vector indexEntries = new Vector();
	
	// distinguishes if the title or internalTitle will be shown
	private boolean showIntTitle = false;
	
	// show if this object is a leading page
	private boolean titlePage=false;
	
	
  // Cerates an new HelpTreeObject;
  public HelpTreeObject() {
  }

  // Cerates an new HelpTreeObject;
  public HelpTreeObject(String title, String intTitle, MyDocument hd, int mapTargetNo) {
    // fullTitle, icon and indexEntries keep their defaults, and both flags stay false.
    this.title = title;
    this.hd = hd;
		this.intTitle = intTitle;
    this.mapTargetNo = mapTargetNo;
  }

	
	/**
	 * <b>Method</b> setTitlePage(boolean) <br>
	 * This method sets the field titlePage to the value of the argument
	 * @param <code>isTitlePage</code> 
   */
  public void setTitlePage(boolean isTitlePage) {
    this.titlePage = isTitlePage;
  }	
	
	/**
	 * <b>Method</b> isTitlePage() <br>
	 * This method returns the value of the field titlePage
	 * @return <code>boolean</code>
   */
	public boolean isTitlePage() {
		return this.titlePage;
	}
	/**
	 * <b>Method</b> setNodeIcon(String) <br>
	 * This method sets the name of the icon to be displayed next to this
	 * help object
	 * @param <code>String</code> 
   */
	public void setNodeIcon(String name) {
		// An empty name makes the renderer use default icons. A null name makes it throw.
		this.icon=name;	
	}
	
	/**
	 * <b>Method</b> getNodeIcon() <br>
	 * This method returns the name of the icon of this help object
	 * @return <code>String</code> 
   */
	public String getNodeIcon() {
		return this.icon;
	}
		
	
	/**
	 * <b>Method</b> setMapTargetNo(int) <br>
	 * This method sets the map target number
	 * @param <code>int</code>
   */
	public void setMapTargetNo(int mapTargetNo) {
		// The no-argument constructor leaves this at -1.
		this.mapTargetNo=mapTargetNo;
	}
	
	/**
	 * <b>Method</b> getMapTargetNo() <br>
	 * This method returns the map target number
	 * @return <code>int</code>
   */
	public int getMapTargetNo() {
		return this.mapTargetNo;
	}
	
	/**
	 * <b>Method</b> getIntTitle() <br>
	 * This method returns the internal title of the node
	 * @return <code>String</code>
   */
	public String getIntTitle() {
		return this.intTitle;
	}

	/**
	 * <b>Method</b> setIntTitle() <br>
	 * This method sets the internal title of the node
   */
	public void setIntTitle(String intTitle) {
		this.intTitle=intTitle;
	}

	/**
	 * <b>Method</b> getFullTitle() <br>
	 * This method returns the internal full title of the node
	 * @return <code>String</code>
   */
  public String getFullTitle() {
    return this.fullTitle;
  }

  /**
   * <b>Method</b> setFullTitle() <br>
   * This method sets the internal full title of the node
   */
  public void setFullTitle(String fullTitle) {
    this.fullTitle = fullTitle;
  }
  
	/**
	 * <b>Method</b> setShowIntTitle(boolean) <br>
	 * This method sets the an internal flag for showing the internal Title or the normal one
	 * @param <code>boolean</code>
   */
	public void setShowIntTitle(boolean showIntTitle) {
		// Only changes what toString returns. DNDJTree sets this for every node at once.
		this.showIntTitle=showIntTitle;
	}
	
	/**
	 * <b>Method</b> getShowIntTitle() <br>
	 * This method returns the an internal flag for showing the internal Title or the normal one
	 * @return <code>boolean</code>
   */
	public boolean getShowIntTitle() {
		return this.showIntTitle;
	}
	
	/**
	 * <b>Method</b> getTitle() <br>
	 * This method returns the title of the node
	 * @return <code>String</code>
   */
	public String getTitle() {
		return this.title;
	}

	/**
	 * <b>Method</b> toString() <br>
	 * This method returns the title of the node or, if the internal title
	 * is to be shown and is different to "", the intTitle.
	 * This allows to display the title or intTitle field of the
	 * node via a TreeCellRenderer 
	 * @return <code>String</code>
   */
	public String toString() {
		// With showIntTitle true, an intTitle of "" falls back to title, while "Intro" is returned
		// as is. A null intTitle throws at length() and also falls back to title through the
		// catch.
		try {
			if (showIntTitle) {
				if (intTitle.length()<1) {
					return title;
				} else {
					return intTitle;
				}
			} else {
				return title;
			}
		} catch (Exception e) {
			return title;
		}
	}	
	
	/**
	 * <b>Method</b> setTitle() <br>
	 * This method sets the title of the node.
	 */
	public void setTitle(String title) {
		this.title=title;
	}
	
  /**
   * Sets the HTMLDocument related to this node
   */
  public void setHTMLDocument(MyDocument hd) {
    this.hd = hd;
  }

	/**
	 * <b>Method</b> getHTMLDocument() <br>
	 * This method gets the MyDocument reference of this definition
	 * @return <code>MyDocument</code>
   */
	public MyDocument getHTMLDocument() {
		// Null when the no-argument constructor was used and nothing was set.
		return this.hd;
	}
  
  /**
   * Gets the list of index keywords for this node
   * @return * <code>Vector</code>
   */
  public Vector getIndexEntries() {
    // Returns the live vector, so changes by the caller change this node's entries.
    return indexEntries;
  }

  /**
   * Adds new IndexEntry object to the list of existing entries
   * @param entry - object to add
   */
  public void addIndexEntry(Object entry) {
    // Appends at the end and does not check for duplicates.
    indexEntries.addElement(entry);
  }

  /**
   * Replaces an existing index entry
   * @param entry - IndexEntry object
   * @param index - position index
   */
  public void setIndexEntry(Object entry, int index) {    
    // Throws ArrayIndexOutOfBoundsException unless 0 <= index < size.
    indexEntries.setElementAt(entry, index);
  }

  
  /**
   * Removes index entry to the list of existing entries
   * @param index - position of the object to remove
   */
  public void removeIndexEntry(int index) {
    // Later entries shift down by one, so indices held by callers move.
    indexEntries.remove(index);
  }
  
}
