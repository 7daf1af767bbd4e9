/*
 * Extends an HTML editor pane for help pages. It adds clipboard transfer of styled fragments,
 * table and list editing from the keyboard and from commands, undo and redo, and it keeps the
 * owning frame's font, size and style selectors in step with the caret. Caret, mouse, key and
 * focus listeners registered in jbInit feed the private handlers. Caret moves and mouse presses
 * call getAttribs, which reads style-sheet rules up the element tree and then the character's own
 * attributes, and writes them into FrmMain's combo boxes while its toolBarLocked flag is set. Row
 * and column operations rebuild the whole table as HTML text: they write it through the editor
 * kit, splice the string, remove the old table and read the new text back at its offset, all while
 * ignoreCaretChange holds off selector updates. Undoable edits reach one UndoManager through a
 * listener that setDocument(MyDocument) moves onto each new document, and the two nested actions
 * enable themselves from that manager.
 */
package de.melvolin.app.helpex.main;

import de.melvolin.cclib.html.HTMLEditorPane;
import de.melvolin.cclib.html.StyleSheetExt;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class HelpEditorPane extends HTMLEditorPane {
	/**
	 * Single history for every edit reported by undoListener; it is created in jbInit and cleared
	 * whenever setDocument(MyDocument) swaps the page.
	 */
	private UndoManager undoMngr;
	private UndoAction undoAction;
	private RedoAction redoAction;
	/**
	 * Created at field initialisation, before jbInit builds undoMngr and the actions. It
	 * dereferences them only when an edit event arrives, and it is attached to a document only in
	 * setDocument(MyDocument), after construction.
	 */
	private UndoableEditListener undoListener = new HelpEditorPane.CustomUndoableEditListener();
	/**
	 * The clipboard flavor for MyHTMLText.
	 */
	protected DataFlavor df = new DataFlavor(MyHTMLText.class, "MyHTMLText");
	/**
	 * Owning frame, cast to FrmMain wherever the toolbar combo boxes, menu items or buttons are
	 * touched; the no-argument constructor leaves it null.
	 */
	private JFrame main = null;
	/**
	 * Set by the table operations and by setIgnoreCaretChange; while it is true, caret and
	 * mouse-press events do not rewrite the toolbar selectors.
	 */
	private boolean ignoreCaretChange = false;
	/**
	 * True between a mouse press and its release, so caret updates during a drag do not resync the
	 * selectors.
	 */
	private boolean mouseIsPressed = false;
	/**
	 * Click count of the latest mouse release; while it is 2 or more, caret updates are skipped
	 * until a later single click resets it.
	 */
	private int lastClickCount = 0;
	private boolean controlIsDown;

	public HelpEditorPane() {
		try {
			this.jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public HelpEditorPane(JFrame main) {
		this.main = main;

		try {
			this.jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Acts only when the pane is editable and enabled. The copy runs first, while the selection
	 * still exists, and then the String overload of replaceSelection deletes it.
	 */
	public void cut() {
		if (this.isEditable() && this.isEnabled()) {
			this.copy();
			this.replaceSelection("");
		}

	}

	/**
	 * Puts the selection on the system clipboard as a MyHTMLText built from this pane and wrapped
	 * in a MyHTMLTextSelection; any failure is swallowed silently.
	 */
	public void copy() {
		try {
			MyHTMLText st = new MyHTMLText(this);
			MyHTMLTextSelection contents = new MyHTMLTextSelection(st);
			Clipboard clipboard = this.getToolkit().getSystemClipboard();
			clipboard.setContents(contents, defaultClipboardOwner);
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Prefers the df flavor, which keeps the fragment as MyHTMLText, and falls back to plain text.
	 * Content in neither flavor, or a failed transfer, leaves the document unchanged.
	 */
	public void paste() {
		Clipboard clipboard = this.getToolkit().getSystemClipboard();
		Transferable content = clipboard.getContents(this);
		if (content != null) {
			try {
				if (content.isDataFlavorSupported(this.df)) {
					MyHTMLText st = (MyHTMLText) content.getTransferData(this.df);
					this.replaceSelection(st);
				} else if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					String text = (String) content.getTransferData(DataFlavor.stringFlavor);
					this.replaceSelection(text);
				}
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * Orders dot and mark first, then removes the range and has the content insert itself at the
	 * lower end. A backwards selection with dot 10 and mark 4 removes 6 characters at offset 4 and
	 * inserts at 4. A null content only deletes, a null document does nothing, and exceptions are
	 * swallowed.
	 */
	public void replaceSelection(MyHTMLText content) {
		Document doc = this.getDocument();
		Caret caret = this.getCaret();
		int insertPos = 0;
		if (doc != null) {
			try {
				int p0 = Math.min(caret.getDot(), caret.getMark());
				int p1 = Math.max(caret.getDot(), caret.getMark());
				if (p0 != p1) {
					doc.remove(p0, p1 - p0);
				}

				if (content != null) {
					content.insert(doc, p0);
				}
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * The pane's one undo listener moves from the old document to the new one, so edits reach
	 * undoMngr only for documents set through this overload, and the history starts afresh with
	 * the shown page.
	 */
	public void setDocument(MyDocument doc) {
		// Must run before super.setDocument, while getDocument still returns the old document;
		// otherwise the old document would keep feeding undoMngr.
		this.getDocument().removeUndoableEditListener(this.undoListener);
		super.setDocument(doc);
		doc.addUndoableEditListener(this.undoListener);
		// Edits of the previous page cannot be undone against the new one, so the history is
		// dropped and both actions refresh to disabled.
		this.undoMngr.discardAllEdits();
		this.undoAction.updateUndoState();
		this.redoAction.updateRedoState();
	}

	/**
	 * Shows a family in FrmMain's font combo after translateFont reduces it to Serif, Sans-Serif
	 * or Monospaced; a null family selects Serif.
	 */
	private void setFontSelector(Object fontAttr) {
		((FrmMain) this.main).toolBarLocked = true;
		if (fontAttr != null) {
			String newFont = this.translateFont(fontAttr.toString());
			if (((FrmMain) this.main).jcbFont.getSelectedItem() != newFont) {
				((FrmMain) this.main).jcbFont.setSelectedItem(newFont);
			}
		} else {
			((FrmMain) this.main).jcbFont.setSelectedItem("Serif");
		}

		((FrmMain) this.main).toolBarLocked = false;
	}

	/**
	 * Case-insensitive checks in this order: exactly sansserif, then names containing courier,
	 * monospaced, arial or helv; anything else becomes Serif. "Courier New" gives Monospaced,
	 * "Helvetica" gives Sans-Serif and "Times" gives Serif.
	 */
	private String translateFont(String attrStr) {
		String translatedFont = attrStr;
		if (attrStr.equalsIgnoreCase("sansserif")) {
			translatedFont = "Sans-Serif";
		} else if (attrStr.toLowerCase().indexOf("courier") > -1) {
			translatedFont = "Monospaced";
		} else if (attrStr.toLowerCase().indexOf("monospaced") > -1) {
			translatedFont = "Monospaced";
		} else if (attrStr.toLowerCase().indexOf("arial") > -1) {
			translatedFont = "Sans-Serif";
		} else if (attrStr.toLowerCase().indexOf("helv") > -1) {
			translatedFont = "Sans-Serif";
		} else {
			translatedFont = "Serif";
		}

		return translatedFont;
	}

	/**
	 * Shows the size value's string form in FrmMain's size combo, so a size of 14 selects "14"; a
	 * null size selects 12.
	 */
	private void setSizeSelector(Object sizeAttr) {
		((FrmMain) this.main).toolBarLocked = true;
		if (sizeAttr != null) {
			String newSize = sizeAttr.toString();
			if (newSize != ((FrmMain) this.main).jcbSize.getSelectedItem()) {
				((FrmMain) this.main).jcbSize.setSelectedItem(newSize);
			}
		} else {
			((FrmMain) this.main).jcbSize.setSelectedItem("12");
		}

		((FrmMain) this.main).toolBarLocked = false;
	}

	/**
	 * Only paragraph elements touch the style combo. A p with a non-empty class selects that
	 * class, a p without one selects "standard", and any other element name leaves the combo
	 * alone.
	 */
	private void setStyleSelector(String styleName, String styleClass) {
		((FrmMain) this.main).toolBarLocked = true;
		if (styleName.equalsIgnoreCase("p")) {
			if (styleClass != null && styleClass.length() >= 1) {
				((FrmMain) this.main).jcbStyle.setSelectedItem(styleClass);
			} else {
				((FrmMain) this.main).jcbStyle.setSelectedItem("standard");
			}
		}

		((FrmMain) this.main).toolBarLocked = false;
	}

	/**
	 * Applies the style combo's entry as the class of every paragraph the selection touches,
	 * merging it into their attributes rather than replacing them. With no selection the length is
	 * 0 and only the caret's paragraph changes.
	 */
	public void setStyle() {
		((FrmMain) this.main).toolBarLocked = true;
		String styleClass = ((FrmMain) this.main).jcbStyle.getSelectedItem()
				.toString();

		try {
			MyDocument doc = (MyDocument) this.getDocument();
			int start = this.getSelectionStart();
			SimpleAttributeSet set = new SimpleAttributeSet();
			set.addAttribute(HTML.Attribute.CLASS, styleClass);
			doc.setParagraphAttributes(start, this.getSelectionEnd() - start, set, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((FrmMain) this.main).toolBarLocked = false;
	}

	/**
	 * Picks one character to sample. When mark lies after dot, it reads the character after the
	 * start; otherwise it reads the one before, clamped to 0. A caret at 5 reads offset 4, dot 5
	 * with mark 9 reads 6, and dot 9 with mark 5 reads 4. Style-sheet values from getParaAttribs
	 * are applied first, so the character's own family and size, applied afterwards when present,
	 * take precedence.
	 */
	public void getAttribs(int dot, int mark) {
		MyDocument doc = (MyDocument) this.getDocument();
		int start = Math.min(dot, mark);
		Element para;
		if (mark > dot) {
			para = doc.getCharacterElement(start + 1);
		} else {
			para = doc.getCharacterElement(Math.max(start - 1, 0));
		}

		this.getParaAttribs(doc, para);
		AttributeSet set = para.getAttributes();
		Object fontAttr = null;
		Object sizeAttr = null;
		if (set != null) {
			fontAttr = set.getAttribute(StyleConstants.Family);
			sizeAttr = set.getAttribute(StyleConstants.Size);
			if (fontAttr != null) {
				this.setFontSelector(fontAttr);
			}

			if (sizeAttr != null) {
				this.setSizeSelector(sizeAttr);
			}
		}

	}

	/**
	 * Walks from the sampled element towards the root and stops once both a family and a size are
	 * found. At each level it looks up the rule named tag or tag.class, such as p.table, and the
	 * nearest rule that sets a value wins. Anything still null at the end makes the selectors fall
	 * back to Serif and 12.
	 */
	private void getParaAttribs(MyDocument doc, Element para) {
		Object fontAttr = null;
		Object sizeAttr = null;
		StyleSheet ss = doc.getStyleSheet();

		// walk up the element tree until font and size are both known
		while (para != null && (fontAttr == null || sizeAttr == null)) {
			String styleClass = (String) para.getAttributes().getAttribute(HTML.Attribute.CLASS);
			String styleName = para.getName();
			// Paragraphs the HTML reader creates implicitly are named p-implied; renaming them to
			// p lets them match p rules and drive the style combo.
			if (styleName == "p-implied") {
				styleName = HTML.Tag.P.toString().toLowerCase();
			}

			// Runs at every level, so the style combo ends up showing the last p element visited
			// before the walk stops.
			this.setStyleSelector(styleName, styleClass);
			if (styleClass != null) {
				styleName = styleName + "." + styleClass;
			}

			try {
				// A name with no style leaves ns null; the exception that follows is ignored, and
				// the walk moves on to the parent.
				StyleContext.NamedStyle ns = (StyleContext.NamedStyle) ss.getStyle(styleName);
				if (fontAttr == null) {
					fontAttr = ns.getAttribute(StyleConstants.Family);
				}

				if (sizeAttr == null) {
					sizeAttr = ns.getAttribute(StyleConstants.Size);
				}
			} catch (Exception e) {
				;
			}

			para = para.getParentElement();
		}

		this.setFontSelector(fontAttr);
		this.setSizeSelector(sizeAttr);
	}

	/**
	 * Lets outside callers suspend selector updates; the flag stays set until a later call or the
	 * end of a table operation clears it.
	 */
	public void setIgnoreCaretChange(boolean ignore) {
		this.ignoreCaretChange = ignore;
	}

	/**
	 * Both constructors call this, so the listeners, the undo manager and both actions exist
	 * before setDocument(MyDocument) or this_focusGained use them.
	 */
	private void jbInit() throws Exception {
		this.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				HelpEditorPane.this.this_focusGained(e);
			}
		});
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				HelpEditorPane.this.this_keyPressed(e);
			}

			public void keyReleased(KeyEvent e) {
				HelpEditorPane.this.this_keyReleased(e);
			}
		});
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				HelpEditorPane.this.this_mousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				HelpEditorPane.this.this_mouseReleased(e);
			}
		});
		this.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				HelpEditorPane.this.this_caretUpdate(e);
			}
		});
		this.undoMngr = new UndoManager();
		this.undoAction = new HelpEditorPane.UndoAction(this);
		this.redoAction = new HelpEditorPane.RedoAction(this);
	}

	void this_caretUpdate(CaretEvent e) {
		// Skips the resync during a mouse drag, while ignoreCaretChange is set, or after a double
		// or triple click.
		if (!this.mouseIsPressed && !this.ignoreCaretChange && this.lastClickCount < 2) {
			this.getAttribs(e.getDot(), e.getMark());
		}

	}

	void this_mousePressed(MouseEvent e) {
		// Set before the sync, so caret moves until release are skipped; the sync here uses the
		// selection as it stands when this listener runs.
		this.mouseIsPressed = true;
		if (!this.ignoreCaretChange) {
			this.getAttribs(this.getSelectionStart(), this.getSelectionEnd());
		}

	}

	void this_mouseReleased(MouseEvent e) {
		this.mouseIsPressed = false;
		// No sync happens on release; the count is kept for this_caretUpdate.
		this.lastClickCount = e.getClickCount();
	}

	void this_keyReleased(KeyEvent e) {
		this.controlIsDown = e.isControlDown();
	}

	void this_keyPressed(KeyEvent e) {
		int theCode = e.getKeyCode();
		this.controlIsDown = e.isControlDown();

		try {
			MyDocument doc;
			int newPos;
			Element cell;
			switch (theCode) {
				// Only Tab is handled; every other key returns without being consumed.
				case KeyEvent.VK_TAB :
					// Tab moves between table cells, or adds an item inside a list
					doc = (MyDocument) this.getDocument();
					newPos = this.getSelectionStart();
					cell = this.getCurTableCell(doc, newPos);
					if (cell != null) {
						// Consumed so the pane's other key handling does not also act on this Tab.
						e.consume();
						if (e.isShiftDown()) {
							// Shift+Tab in the table's first cell does nothing more, because
							// getPrevCell needs an earlier cell.
							if (cell != this.getFirstTableCell(cell)) {
								cell = this.getPrevCell(cell);
								newPos = cell.getStartOffset();
								this.select(newPos, newPos);
							}
						} else {
							// Tab in the last cell first appends a row, so that getNextCell finds
							// a following row.
							if (cell == this.getLastTableCell(cell)) {
								this.appendTableRow(doc, cell);
							}

							// After an append the table consists of freshly read elements, so the
							// cell is looked up again at the same offset instead of reusing the
							// old element.
							cell = this.getCurTableCell(doc, newPos);
							cell = this.getNextCell(cell);
							this.select(cell.getStartOffset(), cell.getEndOffset());
							newPos = cell.getStartOffset();
							this.select(newPos, newPos);
						}

						return;
					}
					// Outside a table, Tab falls through to the list check; doc and newPos were
					// set in the Tab case, the only path that reaches it.
					break;
				default :
					return;
			}

			// Inside a ul or ol the Tab is consumed and a new item is added after the current li.
			// A returned position of 0 means nothing was inserted, so the caret stays. Outside any
			// list the Tab is left unconsumed.
			Element list = this.getCurList(doc, newPos);
			if (list != null) {
				e.consume();
				int pos = this.insertListItem();
				if (pos > 0) {
					this.select(pos, pos);
				}

			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Finds the nearest li around the selection start and inserts a literal "new item" entry right
	 * after it. The old item's end offset, read after the insert, is where the new item begins.
	 * The method returns 0 when no li encloses the caret or when the insert fails.
	 */
	private int insertListItem() {
		int pos = 0;
		MyDocument doc = (MyDocument) this.getDocument();

		Element e;
		for (e = doc
				.getCharacterElement(this.getSelectionStart()); e != null && !e
						.getName().equalsIgnoreCase(HTML.Tag.LI.toString()); e = e
								.getParentElement()) {
			;
		}

		if (e != null) {
			try {
				doc.insertAfterEnd(e, "<li>new item</li>");
				pos = e.getEndOffset();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		return pos;
	}

	/**
	 * Nearest ul or ol enclosing pos, counting the character element itself, or null when there is
	 * none.
	 */
	private Element getCurList(MyDocument doc, int pos) {
		Element e;
		for (e = doc.getCharacterElement(pos); e != null
				&& !e.getName().equalsIgnoreCase(HTML.Tag.UL.toString())
				&& !e.getName().equalsIgnoreCase(HTML.Tag.OL.toString()); e = e
						.getParentElement()) {
			;
		}

		return e;
	}

	/**
	 * Inserts a one-row table, 80% wide, at the selection start. colCount must be at least 1,
	 * since 100 is divided by it. Widths are truncated, so 3 columns get 33% each, 99% in total.
	 */
	public void insertTable(int colCount) {
		this.ignoreCaretChange = true;
		int start = this.getSelectionStart();
		StringBuffer html = new StringBuffer("<table style=\"width:80%;");
		html.append(" \"><tr>");
		String tdWidth = Integer.toString(100 / colCount);
		String pTag = this.getStyledTag(HTML.Tag.P, "table");
		StyleSheet ss = ((HTMLDocument) this.getDocument()).getStyleSheet();
		String tdStyle = "";
		// Each cell copies the style sheet's td rule inline ahead of its width; without a sheet or
		// a td rule, the style holds only the width.
		if (ss != null) {
			Style style = ss.getStyle("td");
			if (style != null) {
				tdStyle = (new StyleSheetExt()).getStyleString(style);
			} else {
				System.out.println("insertTable td style not found.");
			}
		} else {
			System.out.println("insertTable style sheet not found.");
		}

		for (int i = 0; i < colCount; ++i) {
			html.append("<td style=\"" + tdStyle + " width:" + tdWidth
					+ "%; \" valign=top>");
			// Every cell starts with an empty p of class table, as do the rows and columns added
			// later.
			html.append(pTag);
			html.append("</p></td>");
		}

		html.append("</tr>\n</table>");
		HTMLEditorKit kit = (HTMLEditorKit) this.getEditorKit();

		try {
			kit.read(new StringReader(html.toString()),
					(HTMLDocument) this.getDocument(),
					this.getSelectionStart());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The caret returns to the insertion offset, and the flag is cleared even when reading
		// failed, because that exception is caught above.
		this.select(start, start);
		this.ignoreCaretChange = false;
	}

	/**
	 * Builds an opening tag only: P with "table" gives <p class="table">, and callers append the
	 * content and the closing tag.
	 */
	private String getStyledTag(HTML.Tag tag, String tagClass) {
		StringBuffer tagStr = new StringBuffer("<");
		tagStr.append(tag.toString());
		if (tagClass != "") {
			tagStr.append(" class=\"" + tagClass + "\"");
		}

		tagStr.append(">");
		return tagStr.toString();
	}

	// Removes the current column by rewriting the table's HTML; the adjacent cell takes over its width.
	public void deleteTableCol() {
		this.ignoreCaretChange = true;

		try {
			MyDocument doc = (MyDocument) this.getDocument();
			int start = this.getSelectionStart();
			Element thisCell = this.getCurTableCell(doc, start);
			int colNum = this.getColNumber(thisCell);
			Element thisRow = thisCell.getParentElement();
			// Nothing happens when the current row has only one cell.
			if (thisRow.getElementCount() > 1) {
				// colCount here is the last cell index, so the adjacent column is the next one
				// when it exists and the previous one otherwise. With 3 cells, deleting column 0
				// or 1 widens the next cell, and deleting column 2 widens column 1.
				int colCount = thisRow.getElementCount() - 1;
				int adjacentColNum;
				if (colCount > colNum) {
					adjacentColNum = colNum + 1;
				} else {
					adjacentColNum = colNum - 1;
				}

				Element adjacentCell = thisRow.getElement(adjacentColNum);
				AttributeSet set = thisCell.getAttributes();
				Object widthVal = set.getAttribute(CSS.Attribute.WIDTH);
				// A cell without a width hands on none.
				float thisWidth = widthVal == null ? 0 : (new StyleSheetExt())
						.cssAttrToFloat(widthVal.toString().trim());
				HTMLEditorKit kit = (HTMLEditorKit) this.getEditorKit();
				StringWriter sw = new StringWriter();
				// The adjacent cell is written out as HTML, so its attribute text, from after <td
				// up to the first >, can be edited as a string.
				start = adjacentCell.getStartOffset();
				int len = adjacentCell.getEndOffset() - start;
				kit.write(sw, doc, start, len);
				String html = sw.getBuffer().toString();
				sw.close();
				start = html.indexOf("<td") + 3;
				int end = html.indexOf(">", start);
				String cellAttr = html.substring(start, end);
				int newWidth = 10;
				String widthMetric = "%";
				String newCellAttr = cellAttr;
				// The value runs from the colon to the next semicolon, or to a quote when there is
				// none. The unit is what remains after skipping as many characters past the colon
				// as Float.toString of the parsed width has. For "width: 30%;" that string is
				// "30.0", four characters, which leaves "%". Adding a removed width of 20 gives
				// "width:50%;". Without a width, the adjacent cell keeps its attributes.
				start = cellAttr.indexOf("width");
				if (start > -1) {
					start = cellAttr.indexOf(":", start);
					end = cellAttr.indexOf(";", start);
					if (end == -1) {
						end = cellAttr.indexOf("\"", start);
					}

					String value = cellAttr.substring(start + 1, end);
					float curWidth = (new StyleSheetExt())
							.cssAttrToFloat(value.trim());
					widthMetric = cellAttr.substring(
							start + Float.toString(curWidth).length(), end);
					newWidth = (int) (curWidth + thisWidth);
					newCellAttr = cellAttr.substring(0, start) + ":"
							+ Integer.toString(newWidth) + widthMetric
							+ cellAttr.substring(end);
				}

				Element table = thisCell.getParentElement()
						.getParentElement();
				start = table.getStartOffset();
				len = table.getEndOffset() - start;
				sw = new StringWriter();
				kit = (HTMLEditorKit) this.getEditorKit();
				kit.write(sw, doc, start, len);
				html = sw.getBuffer().toString();
				sw.close();
				// The writer's output is cut to the span from <table through the eight characters
				// of </table>, and the table's start tag is copied unchanged.
				start = html.indexOf("<table");
				end = html.indexOf("</table");
				html = html.substring(start, end + 8);
				int rowStart = html.indexOf("<tr");
				int rowEnd = 0;
				StringBuffer newTable = new StringBuffer();
				end = html.indexOf(">");
				newTable.append(html.substring(0, end + 1));

				// Rows are rebuilt with plain <tr> tags. In each row the cell at colNum is
				// dropped, the cell at adjacentColNum gets the new attribute text with its
				// original content, and the other cells are copied through their </td>, with +5
				// covering that tag.
				while (rowStart > -1) {
					int curColNum = 0;
					rowEnd = html.indexOf("</tr", rowStart);
					start = html.indexOf("<td", rowStart);
					newTable.append("<tr>");

					while (start > -1 && start < rowEnd) {
						if (curColNum != colNum) {
							if (curColNum == adjacentColNum) {
								newTable.append("<td ");
								newTable.append(newCellAttr);
								newTable.append(html.substring(
										html.indexOf(">", start),
										html.indexOf("</td", start) + 5));
							} else {
								newTable.append(html.substring(start,
										html.indexOf("</td", start) + 5));
							}
						}

						++curColNum;
						start = html.indexOf("<td", start + 1);
					}

					newTable.append("</tr>");
					rowStart = html.indexOf("<tr", rowEnd);
				}

				// Whatever follows the last row's </tr>, ending with </table>, closes the new
				// table.
				newTable.append(html.substring(rowEnd + 5));
				start = table.getStartOffset();
				// The old table is removed and the rebuilt HTML is read back at the same offset.
				doc.remove(start, table.getEndOffset() - start);
				kit.read(new StringReader(newTable.toString()), doc, start);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.ignoreCaretChange = false;
	}

	/**
	 * Removes the current row by splicing the table's HTML around it; a table with one row is left
	 * alone. The text before the row runs from the table start tag up to the last </tr written
	 * before it, or is only that start tag for the first row. The text after it runs from the next
	 * <tr through </table>, or is only </table> when the row was last.
	 */
	public void deleteTableRow() {
		this.ignoreCaretChange = true;

		try {
			MyDocument doc = (MyDocument) this.getDocument();
			int start = this.getSelectionStart();
			Element thisCell = this.getCurTableCell(doc, start);
			Element thisRow = thisCell.getParentElement();
			Element table = thisRow.getParentElement();
			if (table.getElementCount() > 1) {
				start = table.getStartOffset();
				int rowStart = thisRow.getStartOffset();
				HTMLEditorKit kit = (HTMLEditorKit) this.getEditorKit();
				StringWriter sw = new StringWriter();
				StringBuffer newTable = new StringBuffer();
				String html;
				int end;
				if (rowStart > start) {
					kit.write(sw, doc, start, rowStart - start);
					html = sw.getBuffer().toString();
					start = html.indexOf("<table");
					end = html.lastIndexOf("</tr");
				} else {
					kit.write(sw, doc, start, thisRow.getEndOffset());
					html = sw.getBuffer().toString();
					start = html.indexOf("<table");
					end = html.indexOf(">", start) + 1;
				}

				sw.close();
				newTable.append(html.substring(start, end));
				start = thisRow.getEndOffset();
				int tableEnd = table.getEndOffset();
				sw = new StringWriter();
				if (start < tableEnd) {
					kit.write(sw, doc, start,
							table.getEndOffset() - start);
					html = sw.getBuffer().toString();
					start = html.indexOf("<tr");
					end = html.indexOf("</table") + 8;
				} else {
					html = "</table>";
					start = 0;
					end = html.length();
				}

				sw.close();
				newTable.append(html.substring(start, end));
				start = table.getStartOffset();
				doc.remove(start, table.getEndOffset() - start);
				kit.read(
						new StringReader(newTable.toString()), doc,
						start);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.ignoreCaretChange = false;
	}

	// Inserts an empty row above the current one, reusing the current row's cell attributes.
	public void insertTableRow() {
		this.ignoreCaretChange = true;

		try {
			MyDocument doc = (MyDocument) this.getDocument();
			int start = this.getSelectionStart();
			Element thisCell = this.getCurTableCell(doc, start);
			Element thisRow = thisCell.getParentElement();
			Element table = thisRow.getParentElement();
			start = table.getStartOffset();
			int rowStart = thisRow.getStartOffset();
			HTMLEditorKit kit = (HTMLEditorKit) this.getEditorKit();
			StringWriter sw = new StringWriter();
			StringBuffer newTable = new StringBuffer();
			String html;
			int end;
			// The part before the current row is built as in deleteTableRow: earlier rows up to
			// the last </tr, or only the table start tag when this is the first row.
			if (rowStart > start) {
				kit.write(sw, doc, start, rowStart - start);
				html = sw.getBuffer().toString();
				start = html.indexOf("<table");
				end = html.lastIndexOf("</tr");
			} else {
				kit.write(sw, doc, start, thisRow.getEndOffset());
				html = sw.getBuffer().toString();
				start = html.indexOf("<table");
				end = html.indexOf(">", start) + 1;
			}

			sw.close();
			newTable.append(html.substring(start, end));
			sw = new StringWriter();
			start = thisRow.getStartOffset();
			kit.write(sw, doc, start,
					thisRow.getEndOffset() - start);
			html = sw.getBuffer().toString();
			sw.close();
			Vector attrs = new Vector(0);

			// Collects the attribute text of each cell in the current row, from after <td up to
			// its >, one entry per cell in order.
			for (start = html.indexOf("<td"); start > -1; start = html
					.indexOf("<td", end)) {
				end = html.indexOf(">", start);
				attrs.addElement(html.substring(start + 3, end));
			}

			newTable.append("<tr>");
			int colCount = thisRow.getElementCount();

			// Needs a written <td for each element of the row; otherwise elementAt throws before
			// the table is removed, and the caught exception leaves it as it was.
			for (int i = 0; i < colCount; ++i) {
				newTable.append("<td ");
				newTable.append((String) attrs.elementAt(i));
				newTable.append("><p class=\"table\"></p></td>");
			}

			newTable.append("</tr>");
			start = thisRow.getStartOffset();
			sw = new StringWriter();
			kit.write(sw, doc, start,
					table.getEndOffset() - start);
			html = sw.getBuffer().toString();
			sw.close();
			// The current row and every later row follow the new one unchanged, through </table>.
			start = html.indexOf("<tr");
			end = html.indexOf("</table") + 8;
			newTable.append(html.substring(start, end));
			start = table.getStartOffset();
			doc.remove(start, table.getEndOffset() - start);
			kit.read(
					new StringReader(newTable.toString()), doc,
					start);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.ignoreCaretChange = false;
	}

	// Inserts an empty cell before the current column; both share the current cell's width.
	public void insertTableCol() {
		this.ignoreCaretChange = true;

		try {
			MyDocument doc = (MyDocument) this.getDocument();
			int start = this.getSelectionStart();
			Element thisCell = this.getCurTableCell(doc, start);
			int colNum = this.getColNumber(thisCell);
			HTMLEditorKit kit = (HTMLEditorKit) this.getEditorKit();
			StringWriter sw = new StringWriter();
			start = thisCell.getStartOffset();
			int len = thisCell.getEndOffset() - start;
			kit.write(sw, doc, start, len);
			String html = sw.getBuffer().toString();
			sw.close();
			// The cell's attribute text is parsed as in deleteTableCol, but the width is halved
			// and truncated, so 40% gives 20% and 35% gives 17%; without a width, both cells keep
			// the original attributes.
			start = html.indexOf("<td") + 3;
			int end = html.indexOf(">", start);
			String cellAttr = html.substring(start, end);
			int newWidth = 10;
			String widthMetric = "%";
			String newCellAttr = cellAttr;
			start = cellAttr.indexOf("width");
			if (start > -1) {
				start = cellAttr.indexOf(":", start);
				end = cellAttr.indexOf(";", start);
				if (end == -1) {
					end = cellAttr.indexOf("\"", start);
				}

				String value = cellAttr.substring(start + 1, end);
				float curWidth = (new StyleSheetExt())
						.cssAttrToFloat(value.trim());
				widthMetric = cellAttr.substring(
						start + Float.toString(curWidth).length(), end);
				newWidth = (int) (curWidth / 2.0F);
				newCellAttr = cellAttr.substring(0, start) + ":"
						+ Integer.toString(newWidth) + widthMetric
						+ cellAttr.substring(end);
			}

			Element table = thisCell.getParentElement().getParentElement();
			start = table.getStartOffset();
			len = table.getEndOffset() - start;
			sw = new StringWriter();
			kit.write(sw, doc, start, len);
			html = sw.getBuffer().toString();
			sw.close();
			start = html.indexOf("<table");
			end = html.indexOf("</table");
			html = html.substring(start, end + 8);
			int rowStart = html.indexOf("<tr");
			int rowEnd = 0;
			StringBuffer newTable = new StringBuffer();
			end = html.indexOf(">");
			newTable.append(html.substring(0, end + 1));

			// In each row, the cell at colNum becomes the new empty cell followed by that same
			// cell carrying the new attribute text, so this column takes the current cell's
			// attributes in every row. Each row's copy runs from its start up to where its end tag
			// begins.
			while (rowStart > -1) {
				int curColNum = 0;
				rowEnd = html.indexOf("</tr", rowStart);

				for (start = html.indexOf("<td",
						rowStart); start > -1 && start < rowEnd; start = html
								.indexOf("<td", start + 1)) {
					if (curColNum == colNum) {
						newTable.append(html.substring(rowStart, start));
						newTable.append("<td ");
						newTable.append(newCellAttr);
						newTable.append(">");
						newTable.append("<p class=\"table\"></p></td>");
						int attrEnd = html.indexOf(">", start);
						newTable.append("<td ");
						newTable.append(newCellAttr);
						newTable.append(html.substring(attrEnd, rowEnd));
					}

					++curColNum;
				}

				rowStart = html.indexOf("<tr", rowEnd);
			}

			// rowEnd still points at the last row's </tr, so skipping five characters appends the
			// rest, ending with </table>.
			newTable.append(html.substring(rowEnd + 5));
			start = table.getStartOffset();
			doc.remove(start, table.getEndOffset() - start);
			kit.read(new StringReader(newTable.toString()), doc, start);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.ignoreCaretChange = false;
	}

	/**
	 * Adds a row after the given cell's row, which the Tab handler passes only when it is the
	 * table's last row. Each new cell reuses an existing cell's attribute text, taken from one
	 * character past <td up to the next >, and holds a table paragraph reading "new row".
	 */
	private void appendTableRow(MyDocument doc, Element cell) {
		this.ignoreCaretChange = true;
		Element lastRow = cell.getParentElement();
		int cellCount = lastRow.getElementCount();
		int start = lastRow.getElement(0).getStartOffset();

		try {
			MyEditorKit kit = (MyEditorKit) this.getEditorKit();
			StringWriter sw = new StringWriter();
			kit.write(sw, doc, start,
					lastRow.getElement(cellCount - 1).getEndOffset() - start);
			String rowHtml = sw.getBuffer().toString();
			StringBuffer html = new StringBuffer("<tr>");
			String pTag = this.getStyledTag(HTML.Tag.P, "table");
			start = 0;

			for (int i = 0; i < cellCount; ++i) {
				start = rowHtml.indexOf("<td", start) + 4;
				String cellStyle = rowHtml.substring(start,
						rowHtml.indexOf(">", start));
				html.append("<td ");
				html.append(cellStyle);
				html.append(">");
				html.append(pTag);
				html.append("new row</p></td>");
			}

			html.append("</tr>");
			Element table = cell.getParentElement().getParentElement();
			sw.close();
			sw = new StringWriter();
			kit.write(sw, doc, table.getStartOffset(),
					table.getEndOffset() - table.getStartOffset());
			String tableStr = sw.getBuffer().toString();
			start = tableStr.indexOf("<table");
			// The table is kept up to and including its last </tr>, then the new row and </table>
			// are appended before the old table is replaced.
			int end = tableStr.lastIndexOf("</tr>") + 5;
			String newHtml = tableStr.substring(start, end) + html.toString()
					+ "</table>";
			doc.remove(table.getStartOffset(),
					table.getEndOffset() - table.getStartOffset());
			kit.read(new StringReader(newHtml), doc, table.getStartOffset());
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		this.ignoreCaretChange = false;
	}

	/**
	 * Returns the cell before the given one, or the last cell of the previous row when the given
	 * cell starts its row. The cell must not be the table's first, since no previous row would
	 * exist. The post-increment visits element 0 twice, which leaves the result unchanged.
	 */
	private Element getPrevCell(Element cell) {
		Element thisRow = cell.getParentElement();
		Element table = thisRow.getParentElement();
		Element prevCell = null;
		int i = 0;

		Element aCell = thisRow.getElement(i);
		if (aCell != cell) {
			for (; aCell != cell; aCell = thisRow.getElement(i++)) {
				prevCell = aCell;
			}
		} else {
			// first cell of the row: go to the last cell of the previous row
			i = 0;

			Element prevRow = null;
			for (Element aRow = table
					.getElement(i); aRow != thisRow; aRow = table.getElement(i++)) {
				prevRow = aRow;
			}

			prevCell = prevRow.getElement(prevRow.getElementCount() - 1);
		}

		return prevCell;
	}

	/**
	 * Scans from the row's end towards the given cell, keeping the last element passed: in a row
	 * of three, index 0 yields index 1 and index 1 yields index 2. A cell that ends its row yields
	 * the first cell of the following row, found the same way, so a following row must exist.
	 */
	private Element getNextCell(Element cell) {
		Element nextCell = null;
		Element thisRow = cell.getParentElement();
		Element nextRow = null;
		Element table = thisRow.getParentElement();
		int i = thisRow.getElementCount() - 1;

		Element aCell = thisRow.getElement(i);
		if (aCell != cell) {
			for (; i > 0
					&& aCell != cell; aCell = thisRow.getElement(i)) {
				nextCell = aCell;
				--i;
			}
		} else {
			// last cell of the row: go to the first cell of the next row
			i = table.getElementCount() - 1;

			Element aRow = table.getElement(i);
			for (; i > 0 && aRow != thisRow; aRow = table
							.getElement(i)) {
				nextRow = aRow;
				--i;
			}

			nextCell = nextRow.getElement(0);
		}

		return nextCell;
	}

	/**
	 * Nearest td around pos, counting the character element itself, or null outside any table; the
	 * Tab handler reads null as not being in a table.
	 */
	Element getCurTableCell(MyDocument doc, int pos) {
		Element e;
		for (e = doc.getCharacterElement(pos); e != null && !e
				.getName().equalsIgnoreCase(HTML.Tag.TD.toString()); e = e
						.getParentElement()) {
			;
		}

		return e;
	}

	/**
	 * Both this and getLastTableCell take the cell's grandparent as the table, with rows as its
	 * direct children.
	 */
	private Element getFirstTableCell(Element cell) {
		Element table = cell.getParentElement().getParentElement();
		Element firstCell = table.getElement(0).getElement(0);
		return firstCell;
	}

	private Element getLastTableCell(Element cell) {
		Element table = cell.getParentElement().getParentElement();
		Element lastRow = table.getElement(table.getElementCount() - 1);
		Element lastCell = lastRow.getElement(lastRow.getElementCount() - 1);
		return lastCell;
	}

	/**
	 * Index of the cell within its row, scanning from 0; the scan stops at the last index, so a
	 * cell that is not found reports that index.
	 */
	private int getColNumber(Element cell) {
		int i = 0;
		Element thisRow = cell.getParentElement();
		int last = thisRow.getElementCount() - 1;

		for (Element aCell = thisRow
				.getElement(i); i < last && aCell != cell; aCell = thisRow
						.getElement(i)) {
			++i;
		}

		return i;
	}

	/**
	 * Binds this pane's undo and redo actions to FrmMain's menu items and toolbar buttons on each
	 * focus gain. setAction also takes the icon from the action, and these actions have none, so
	 * the icons are set afterwards and the button texts are cleared.
	 */
	void this_focusGained(FocusEvent e) {
		((FrmMain) this.main).jMenuEditUndo.setAction(this.undoAction);
		((FrmMain) this.main).jMenuEditUndo
				.setIcon(new ImageIcon(FrmMain.class.getResource("image/undo.gif")));
		((FrmMain) this.main).jMenuEditRedo.setAction(this.redoAction);
		((FrmMain) this.main).jMenuEditRedo
				.setIcon(new ImageIcon(FrmMain.class.getResource("image/redo.gif")));
		((FrmMain) this.main).jbtnUndo.setAction(this.undoAction);
		((FrmMain) this.main).jbtnUndo
				.setIcon(new ImageIcon(FrmMain.class.getResource("image/undo.gif")));
		((FrmMain) this.main).jbtnUndo.setToolTipText("undo");
		((FrmMain) this.main).jbtnUndo.setText("");
		((FrmMain) this.main).jbtnRedo.setAction(this.redoAction);
		((FrmMain) this.main).jbtnRedo.setToolTipText("redo");
		((FrmMain) this.main).jbtnRedo.setText("");
		((FrmMain) this.main).jbtnRedo
				.setIcon(new ImageIcon(FrmMain.class.getResource("image/redo.gif")));
	}

	/**
	 * Starts disabled, and is enabled with undoMngr's undo presentation name as its label only
	 * while canUndo is true.
	 */
	static class UndoAction extends AbstractAction {
		private final HelpEditorPane editorPane;

		public UndoAction(HelpEditorPane editorPane) {
			super("Undo");
			this.editorPane = editorPane;
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				this.editorPane.undoMngr.undo();
			} catch (CannotUndoException ex) {
				System.out.println("UndoError" + ex);
				ex.printStackTrace();
			}

			// The redo action is refreshed too, since the undone edit can now be redone; a
			// CannotUndoException is only printed.
			this.updateUndoState();
			this.editorPane.redoAction.updateRedoState();
		}

		protected void updateUndoState() {
			if (this.editorPane.undoMngr.canUndo()) {
				this.setEnabled(true);
				this.putValue(Action.NAME, this.editorPane.undoMngr
						.getUndoPresentationName());
			} else {
				this.setEnabled(false);
			}

		}
	}

	/**
	 * Works like UndoAction in reverse: it is enabled only while undoMngr can redo, and each redo
	 * also refreshes the undo action.
	 */
	static class RedoAction extends AbstractAction {
		private final HelpEditorPane editorPane;

		public RedoAction(HelpEditorPane editorPane) {
			super("Redo");
			this.editorPane = editorPane;
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				this.editorPane.undoMngr.redo();
			} catch (CannotRedoException ex) {
				System.out.println("RedoError" + ex);
				ex.printStackTrace();
			}

			this.updateRedoState();
			this.editorPane.undoAction.updateUndoState();
		}

		protected void updateRedoState() {
			if (this.editorPane.undoMngr.canRedo()) {
				this.setEnabled(true);
				this.putValue(Action.NAME, this.editorPane.undoMngr
						.getRedoPresentationName());
			} else {
				this.setEnabled(false);
			}

		}
	}

	/**
	 * Both actions are refreshed on each edit, because adding an edit to an UndoManager discards
	 * any edits that could still be redone.
	 */
	class CustomUndoableEditListener implements UndoableEditListener {
		public void undoableEditHappened(UndoableEditEvent uee) {
			HelpEditorPane.this.undoMngr.addEdit(uee.getEdit());
			HelpEditorPane.this.undoAction.updateUndoState();
			HelpEditorPane.this.redoAction.updateRedoState();
		}
	}
}
