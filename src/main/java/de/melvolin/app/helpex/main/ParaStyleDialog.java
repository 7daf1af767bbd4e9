/*
 * Shows a modal Swing dialog that edits the CSS look of the paragraph at offset start in an
 * HTMLDocument. The full constructor builds the controls, copies the paragraph's attributes into
 * them, then shows the dialog; because the dialog is modal, the constructor returns only after OK
 * or Cancel has disposed it. OK writes into the range start..start+len either the control values
 * as CSS attributes or, once Save Style has succeeded, a class attribute naming the saved style.
 * Save Style turns the same control values into a CSS rule, replaces that rule in the document's
 * style sheet and rewrites the style sheet file. Callers then read getDialogResult and
 * getNewStyles.
 */
package de.melvolin.app.helpex.main;

import de.melvolin.cclib.html.StyleSheetExt;
import de.melvolin.cclib.html.StyleSheetWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Dialog for defining a paragraph style.
 *
 */
public class ParaStyleDialog
	extends JDialog
{
	// Initialisierungen:
	private HTMLDocument doc;
	/**
	 * Offset whose paragraph element is read by docToDialog; together with len it is the range
	 * that dialogToDoc writes.
	 */
	private int start;
	private int len;
	/**
	 * Set only by docToDialog: pSet holds the paragraph element's own attributes, which getAttrib
	 * checks first, and cSet holds what StyleSheetExt.getAttributes returns for that element, used
	 * as the fallback.
	 */
	private AttributeSet pSet; // Paragraph
	private AttributeSet cSet; // Character

	/**
	 * Set to JOptionPane.OK_OPTION by the OK button. It stays CANCEL_OPTION when the dialog is
	 * cancelled or closed.
	 */
	private int result = JOptionPane.CANCEL_OPTION;

	/**
	 * Path of the CSS file that doSaveStyle reads and rewrites; it also appears in the save error
	 * message.
	 */
	private String styleSheetName;
	/**
	 * Empty until doSaveStyle has written a style; a non-empty value switches dialogToDoc from
	 * writing raw attributes to writing a class attribute.
	 */
	private String savedStyle = "";
	/**
	 * The paragraph's class attribute, if any, used only to prefill the name prompt in
	 * doSaveStyle.
	 */
	private String foundStyleName = "";
	/**
	 * Null until a save succeeds and null again after a failed save; a cancelled name prompt
	 * leaves it unchanged.
	 */
	private StyleSheet newStyles = null; // neue StyleSheet mit gespeichertem Styles

	/**
	 * Package-private components laid out by jbInit; jtfCol and jtfBgCol hold the chosen colors in
	 * their background, not in their text.
	 */
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JButton jBtnCol = new JButton();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JLabel jLabel14 = new JLabel();
	JLabel jLabel13 = new JLabel();
	JLabel jLabel12 = new JLabel();
	JTextField jtfMRight = new JTextField();
	JLabel jLabel11 = new JLabel();
	JLabel jLabel10 = new JLabel();
	JComboBox jcbFntFamily = new JComboBox();
	JTextField jtfCol = new JTextField();
	JComboBox jcbFntSize = new JComboBox();
	JComboBox jcbLine = new JComboBox();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JTextField jtfBgCol = new JTextField();
	JButton jBtnBgCol = new JButton();
	JCheckBox jcbBold = new JCheckBox();
	JCheckBox jcbItalic = new JCheckBox();
	JTextField jtfMTop = new JTextField();
	JLabel jLabel9 = new JLabel();
	JLabel jLabel8 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JTextField jtfMLeft = new JTextField();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel1 = new JLabel();
	JTextField jtfMBottom = new JTextField();
	JComboBox jcbAlign = new JComboBox();
	JPanel jPanel4 = new JPanel();
	JButton jbtnOk = new JButton();
	JButton jbtnCancel = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	JButton jbtnSaveStyle = new JButton();
	JButton jbtnHelp = new JButton();

	/**
	 * Constructor.
	 */
	public ParaStyleDialog()
	{
		// Builds the components only; doc, pSet and cSet stay null, so docToDialog, dialogToDoc
		// and Save Style need the full constructor.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			// An exception from jbInit is printed and swallowed, so the dialog may carry on partly
			// built.
			e.printStackTrace();
		}
	}

	/**
	 * Constructor
	 * @param frame Frame
	 * @param doc HTMLDocument
	 * @param start int
	 * @param len int
	 */
	public ParaStyleDialog(
		Frame frame,
		HTMLDocument doc,
		int start,
		int len,
		String stylesheetName)
	{
		// Modal, so the setVisible(true) at the end of this constructor blocks the caller until OK
		// or Cancel disposes the dialog.
		super(frame, true);
		this.doc = doc;
		this.start = start;
		this.len = len;
		this.styleSheetName = stylesheetName;

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Must follow jbInit, because it selects entries in combo boxes whose models jbInit
		// installs.
		docToDialog();
		// Runs before pack, so it centers on the preferred size, which does not need a packed
		// dialog.
		centerDialog(frame);
		pack();
		this.setVisible(true);
	}

	/**
	 * Mitteilt Benutzeraktion.
	 * @return int
	 */
	public int getDialogResult()
	{
		// OK_OPTION only after OK was pressed; Cancel or closing the window leave CANCEL_OPTION.
		return this.result;
	}
	
	/**
	 * Zentriert den Dialog bezogen auf den AufrufParent.
	 * @param frame Frame
	 */
	private void centerDialog(Frame frame)
	{
		// Worked example: a frame of 800x600 at (100,50) and a 300x200 dialog give x =
		// (800-300)/2+100 = 350 and y = (600-200)/2+50 = 250; a dialog larger than the frame gets
		// a position left of or above the frame.
		Dimension dlgSize = this.getPreferredSize();
		Dimension frmSize = frame.getSize();
		Point loc = frame.getLocation();
		this.setLocation(
			(frmSize.width - dlgSize.width) / 2 + loc.x,
			(frmSize.height - dlgSize.height) / 2 + loc.y);
	}

	/**
	 * Daten aus dem Dokument in den Dialog übertragen.
	 */
	private void docToDialog()
	{
		// StyleSheetExt
		StyleSheetExt sse = new StyleSheetExt();

		// Paragraph aus dem Dokument holen
		Element para = doc.getParagraphElement(start);
		// The paragraph containing start is used even when the range start..start+len covers
		// several paragraphs.
		pSet = para.getAttributes(); // Paragraph
		cSet = sse.getAttributes(para); // Character

		// Font-Family
		Object attr = this.getAttrib(CSS.Attribute.FONT_FAMILY);
		// The value is mapped to a list entry first, e.g. "Sans-Serif,Arial" becomes "Sans-Serif";
		// a name not in the non-editable combo box leaves the current selection in place.
		if (attr != null)
			jcbFntFamily.setSelectedItem(this.getFontFamilyInString(attr.toString()));
		// Style-Class-Name
		attr = this.getAttrib(HTML.Attribute.CLASS);
		if (attr != null)
			foundStyleName = attr.toString();

		// Font-Size
		attr = this.getAttrib(CSS.Attribute.FONT_SIZE);
		// The size is cut to a whole number, so 12.0 becomes "12" and matches an entry; a size
		// such as 11 is not in the list, so the combo keeps its first entry "7".
		if (attr != null)
			jcbFntSize.setSelectedItem(Integer.toString((int) sse.cssAttrToFloat(attr)));

		// Text-Decoration
		attr = getAttrib(CSS.Attribute.TEXT_DECORATION);
		// Lowercased so values match the entries "none", "underline" and "line-through".
		if (attr != null)
			jcbLine.setSelectedItem(attr.toString().toLowerCase());

		// Bold
		attr = getAttrib(CSS.Attribute.FONT_WEIGHT);
		// Only the literal value bold ticks the box; any other weight value clears it.
		if (attr != null)
			jcbBold.setSelected(attr.toString().equalsIgnoreCase("bold"));

		// Italic
		attr = getAttrib(CSS.Attribute.FONT_STYLE);
		if (attr != null)
			jcbItalic.setSelected(attr.toString().equalsIgnoreCase("italic"));

		// Color
		attr = this.getAttrib(CSS.Attribute.COLOR);
		// Without a color attribute the swatches default to black text and white background, so
		// getAttributes always has a color to write.
		if (attr != null)
			jtfCol.setBackground(sse.stringToColor(attr.toString()));
		else
			jtfCol.setBackground(Color.black);

		// Background-Color
		attr = this.getAttrib(CSS.Attribute.BACKGROUND_COLOR);
		if (attr != null)
			jtfBgCol.setBackground(sse.stringToColor(attr.toString()));
		else
			jtfBgCol.setBackground(Color.white);

		// MARGIN_TOP
		attr = this.getAttrib(CSS.Attribute.MARGIN_TOP);
		// Margin values are copied as their text form, units included, and written back unchanged
		// if the user does not edit them.
		if (attr != null)
		{
			jtfMTop.setText(attr.toString());
		}

		// MARGIN_LEFT
		attr = this.getAttrib(CSS.Attribute.MARGIN_LEFT);
		if (attr != null)
		{
			jtfMLeft.setText(attr.toString());
		}

		// MARGIN_RIGHT
		attr = this.getAttrib(CSS.Attribute.MARGIN_RIGHT);
		if (attr != null)
		{
			jtfMRight.setText(attr.toString());
		}

		// MARGIN_BOTTOM
		attr = this.getAttrib(CSS.Attribute.MARGIN_BOTTOM);
		if (attr != null)
		{
			jtfMBottom.setText(attr.toString());
		}

		// Text-Align
		attr = this.getAttrib(CSS.Attribute.TEXT_ALIGN);
		if (attr != null)
		{
			// Lowercased to match "left", "center" or "right"; any other value leaves the first
			// entry "left" selected.
			jcbAlign.setSelectedItem(attr.toString().toLowerCase());
		}		
	}

	/**
	 * Gibt anstelle einer Color ein Stylesheet-Color zurück.
	 * @param color Color
	 * @return String
	 */
	private String colorToString(Color color)
	{
		// Null gives black. For an opaque color getRGB yields eight hex digits with alpha first,
		// which substring(2) drops: red 255,0,0 gives "ffff0000", then "ff0000", then "#ff0000".
		String colorStr = "#000000";
		if (color != null)
		{
			colorStr = "#" + Integer.toHexString(color.getRGB()).substring(2);
		}
		return colorStr;
	}

	/**
	 * Überträgt die neuen Daten aus dem Dialog in das Dokument.
	 */
	private void dialogToDoc()
	{
		// Once a style has been saved in this dialog, the ad-hoc attributes are not applied to the
		// paragraph; it gets the saved style's class instead. Otherwise they are merged into the
		// range (replace = false), so attributes not set here remain.
		if (!savedStyle())
			doc.setParagraphAttributes( // Neue, temporäre Attribute setzen
				start,
				len,
				getAttributes(),
				false);
		else
		{
			// StyleSheet an das class-Attribut binden
			SimpleAttributeSet set = new SimpleAttributeSet();
			// The class value is the name as typed, e.g. "Note", which matches the rule "p.Note"
			// that doSaveStyle added.
			set.addAttribute(HTML.Attribute.CLASS, savedStyle);
			doc.setParagraphAttributes(start, len, set, false);
		}
	}
	
	/**
	 * Mitteilung, ob ein gespeichertes StyleSheet existiert.
	 * @return boolean
	 */
	public boolean savedStyle()
	{
		// True once doSaveStyle has written a style file during this dialog's lifetime.
		return (savedStyle.length() > 0);
	}

	/**
	 * Erzeugt einen Stylesheet-gemäßen Font-Name.
	 * @param family String
	 * @return String
	 */
	private String getFontFamilyOutString(String family)
	{
		String newFamily = family;
		// The reverse of getFontFamilyInString. For example "Monospaced" becomes "Monospaced,
		// 'Courier New',Monospace" (Swing draws the first family), while "Serif" matches neither
		// test and passes through as is.
		if (family.toLowerCase().indexOf("sans-serif") > -1)
			newFamily = "Sans-Serif,Arial";
		else
			if (family.toLowerCase().indexOf("mono") > -1)
				newFamily = "Monospaced,'Courier New',Monospace";
		return newFamily;
	}

	/**
	 * Erzeugt einen Dialog-gemäßen Font-Name.
	 * @param family String
	 * @return String
	 */
	private String getFontFamilyInString(String family)
	{
		String newFamily = family;
		// "sans-serif" must be tested before "serif", because "serif" is contained in
		// "sans-serif". For example "Sans-Serif,Arial" maps to "Sans-Serif" and "Monospaced,
		// 'Courier New',Monospace" maps to "Monospaced". Any other name is returned unchanged.
		if (family.toLowerCase().indexOf("sans-serif") > -1)
			newFamily = "Sans-Serif";
		else
			if (family.toLowerCase().indexOf("mono") > -1)
				newFamily = "Monospaced";
		else
			if (family.toLowerCase().indexOf("serif") > -1)
				newFamily = "Serif";
		return newFamily;
	}

	/**
	 * Erzeugt ein AttributSet mit den ausgewählten Style-Daten.
	 * @return AttributeSet
	 */
	private AttributeSet getAttributes()
	{
		// A throwaway StyleSheet used only to convert the string values into CSS attribute objects
		// via addCSSAttribute; it is not attached to the document.
		StyleSheet ss = new StyleSheet();
		String fontWeight;
		// Bold and italic are always written, as normal when unticked, so a merge with replace =
		// false overrides an inherited bold or italic.
		if (jcbBold.isSelected())
			fontWeight = "bold";
		else
			fontWeight = "normal";

		String fontStyle;
		if (jcbItalic.isSelected())
			fontStyle = "italic";
		else
			fontStyle = "normal";

		// The colors are read back from the swatch backgrounds that docToDialog and the chooser
		// buttons set.
		String color = colorToString(jtfCol.getBackground());
		String bgColor = colorToString(jtfBgCol.getBackground());

		// neues SimpleAttributeSet mit StyleSheet binden
		SimpleAttributeSet set = new SimpleAttributeSet();
		// Schriftart
		ss.addCSSAttribute(
			set,
			CSS.Attribute.FONT_FAMILY,
			getFontFamilyOutString(jcbFntFamily.getSelectedItem().toString()));
		// Schriftgröße
		ss.addCSSAttribute(
			set,
			CSS.Attribute.FONT_SIZE,
			jcbFntSize.getSelectedItem().toString() + "pt");
		// Text-Decoration
		ss.addCSSAttribute(
			set,
			CSS.Attribute.TEXT_DECORATION,
			jcbLine.getSelectedItem().toString());
		// Bold
		ss.addCSSAttribute(set, CSS.Attribute.FONT_WEIGHT, fontWeight);
		// Italic
		ss.addCSSAttribute(set, CSS.Attribute.FONT_STYLE, fontStyle);
		// Color
		ss.addCSSAttribute(set, CSS.Attribute.COLOR, color);
		// Background-Color
		ss.addCSSAttribute(set, CSS.Attribute.BACKGROUND_COLOR, bgColor);
		// Margin-Top
		String margin = jtfMTop.getText();
		// An empty margin field adds no attribute, so under the merge in dialogToDoc the paragraph
		// keeps its existing margin; non-empty text is passed as typed, e.g. "10px".
		if (margin.length() > 0) 
			ss.addCSSAttribute(set, CSS.Attribute.MARGIN_TOP, jtfMTop.getText());

		// Margin-Left
		margin = jtfMLeft.getText();
		if (margin.length() > 0) 
			ss.addCSSAttribute(set, CSS.Attribute.MARGIN_LEFT, jtfMLeft.getText());

		// Margin-Right
		margin = jtfMRight.getText();
		if (margin.length() > 0) 
			ss.addCSSAttribute(set, CSS.Attribute.MARGIN_RIGHT, jtfMRight.getText());

		// Margin-Bottom
		margin = jtfMBottom.getText();
		if (margin.length() > 0) 
			ss.addCSSAttribute(set, CSS.Attribute.MARGIN_BOTTOM, jtfMBottom.getText());

		// Text-Align
		ss.addCSSAttribute(set, CSS.Attribute.TEXT_ALIGN, jcbAlign.getSelectedItem().toString());

		// The same set feeds dialogToDoc directly and doSaveStyle through getStyleString, so both
		// produce the same styling.
		return set;
	}

	/**
	 * Liefert das Attribut, aus Paragraph oder Character.
	 * @param key Object
	 * @return Object
	 */
	private Object getAttrib(Object key)
	{
		Object attr = null;
		// The paragraph's own attributes win; the character-level set is consulted only when the
		// paragraph lacks the key.
		attr = pSet.getAttribute(key); // Paragraph
		if (attr == null)
			if (cSet != null)
				attr = cSet.getAttribute(key); // Character
		return attr;
	}

	/**
	 * Event-Handler
	 * @param e ActionEvent
	 */
	void jBtnCol_actionPerformed(ActionEvent e)
	{
		// The current swatch color is the chooser's start value; showDialog returns null on
		// cancel, which leaves the swatch unchanged.
		Color color =
			JColorChooser.showDialog(
				this,
				"Paragraph Text Color", jtfCol.getBackground());
		if (color != null)
			jtfCol.setBackground(color);
	}

	/**
	 * Event-Handler
	 * @param e ActionEvent
	 */
	void jBtnBgCol_actionPerformed(ActionEvent e)
	{
		// Same pattern as the text color button, applied to the background swatch.
		Color color =
			JColorChooser.showDialog(
				this,
				"Paragraph Background Color", jtfBgCol.getBackground());
		if (color != null)
			jtfBgCol.setBackground(color);
	}

	/**
	 * Event-Handler.
	 * @param e ActionEvent
	 */
	void jbtnOk_actionPerformed(ActionEvent e)
	{
		// The document is changed before the result is set; dispose ends the modal wait in the
		// constructor.
		this.dialogToDoc();
		this.result = JOptionPane.OK_OPTION;
		dispose();
	}

	/**
	 * Event-Handler.
	 * @param e ActionEvent
	 */
	void jbtnCancel_actionPerformed(ActionEvent e)
	{
		// Nothing is written to the document; a style already saved by Save Style stays in the
		// style sheet and its file.
		this.result = JOptionPane.CANCEL_OPTION;
		dispose();
	}

	/**
	 * Speichert das aktuelle Absatz-Style.
	 */
	private void doSaveStyle()
	{
		// ruleName and rule are rebuilt for the named style even after the standard branch has
		// used them.
		String ruleName = "";	
		String rule = "";		
		String initialName = this.foundStyleName; // vorbekannter Name
		// Prefills the prompt with the paragraph's existing class so resaving overwrites that
		// style; otherwise "newStyle".
		if (initialName.length() < 1) // oder neuer Name
			initialName = "newStyle";

		// With no choice list this shows a text field; it returns null on cancel, which skips the
		// whole save.
		Object input = JOptionPane.showInputDialog(
			this,
			"Name of New Style?",
			"Save Paragraph Style",
			JOptionPane.QUESTION_MESSAGE,
			null,
			null,
			initialName);
		try 
		{
			// Rule erzeugen und mit p.<input> als Namen in das aktuelle StyleSheet einfügen
			if (input != null)
			{
				// Default-Style modifiziert?
				if (input.toString().equalsIgnoreCase("standard"))
				{
					// Standard p-Style als Rule erzeugen und im StyleSheet ersetzen
					ruleName = "p";
					// The rule is the selector, a space and the text StyleSheetExt.getStyleString
					// produces from the current control values.
					rule = ruleName + " " + (new StyleSheetExt()).getStyleString(this.getAttributes());

					StyleSheet styles = doc.getStyleSheet();
					// Removing before adding makes the new rule replace an old one of the same
					// selector instead of adding to it.
					styles.removeStyle(ruleName);
					styles.addRule(rule);
				}
				ruleName = "p." + input; // Benannter Style
				rule = ruleName + " " + (new StyleSheetExt()).getStyleString(this.getAttributes());
				// Aktuelles StyleSheet ändern
				StyleSheet styles = doc.getStyleSheet();
				styles.removeStyle(ruleName);
				styles.addRule(rule);

				// Vorhandene StyleSheet-Datei um die neue Rule erweitern
				File styleFile = new File(styleSheetName);
				newStyles = new StyleSheet();
				newStyles.importStyleSheet(styleFile.toURL());
				newStyles.removeStyle(ruleName);
				newStyles.addRule(rule);
				(new StyleSheetWriter()).write(newStyles, styleFile);
				// Style-Name merken
				savedStyle = input.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The style file was not written, so the style counts as not saved.
			newStyles = null;
			// The exception text is shown to the user; the dialog stays open so the user can retry
			// or cancel.
			JOptionPane.showMessageDialog(this, "The style could not be saved to " + styleSheetName
				+ ":\n" + e, "Save Paragraph Style", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Liefert möglicherweise  veränderte StyleSheet inclusive neuem Style zurück.
	 * @return StyleSheet
	 */
	public StyleSheet getNewStyles()
	{
		// The style sheet as written to the file, including the new rule; null before any
		// successful save and after a failed one.
		return this.newStyles;
	}

	/**
	 * Initialisiert den Dialog.
	 * @throws java.lang.Exception
	 */
	private void jbInit() throws Exception
	{
		this.setTitle("Paragraph Style");
		jPanel1.setLayout(borderLayout1);
		jBtnCol.setText("...");
		jBtnCol.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jBtnCol_actionPerformed(e);
			}
		});
		// The chooser buttons are kept small so they sit beside the color swatches on the same
		// row.
		jBtnCol.setPreferredSize(new Dimension(20, 19));
		jPanel2.setLayout(gridBagLayout2);
		jPanel3.setLayout(gridBagLayout1);
		jLabel14.setText("Vertical Align.:");
		jLabel13.setText("Alignment:");
		// Its text is drawn in the system control color, and it only fills row 5 of the Position
		// tab with zero insets between the margins and the alignment row.
		jLabel12.setForeground(SystemColor.control);
		jLabel12.setText("jLabel12");
		jtfMRight.setPreferredSize(new Dimension(60, 21));
		jLabel11.setText("Margin Bottom:");
		jLabel10.setText("Margin Right:");
		// The entries must equal what getFontFamilyInString returns, or docToDialog cannot select
		// them.
		jcbFntFamily.setModel(
			new DefaultComboBoxModel(
				new String[] { "Sans-Serif", "Serif", "Monospaced" }));
		jtfCol.setBorder(BorderFactory.createLineBorder(Color.black));
		jtfCol.setPreferredSize(new Dimension(40, 19));
		// The swatch is read-only; its color changes only through the chooser button.
		jtfCol.setEditable(false);
		// Sizes in points; getAttributes appends "pt", so "12" is written as "12pt".
		jcbFntSize.setModel(
			new DefaultComboBoxModel(
				new String[] { "7", "10", "12", "14", "18", "24", "36" }));
		// Entries are CSS text-decoration values and are written unchanged.
		jcbLine.setModel(
			new DefaultComboBoxModel(
				new String[] { "none", "underline", "line-through" }));
		jtfBgCol.setBorder(BorderFactory.createLineBorder(Color.black));
		jtfBgCol.setPreferredSize(new Dimension(40, 19));
		jtfBgCol.setEditable(false);
		jBtnBgCol.setPreferredSize(new Dimension(20, 19));
		jBtnBgCol.setText("...");
		jBtnBgCol.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jBtnBgCol_actionPerformed(e);
			}
		});
		jtfMTop.setPreferredSize(new Dimension(60, 21));
		jLabel9.setText("Margin Left:");
		jLabel8.setText("Margin Top:");
		jLabel7.setText("Background Color:");
		jLabel6.setText("Color:");
		jLabel5.setText("Italic:");
		jLabel4.setText("Bold:");
		jLabel3.setText("Line:");
		jtfMLeft.setPreferredSize(new Dimension(60, 21));
		jLabel2.setText("Font Size:");
		jLabel1.setText("Font Family:");
		jtfMBottom.setPreferredSize(new Dimension(60, 21));
		// Entries are CSS text-align values and are written unchanged.
		jcbAlign.setModel(
			new DefaultComboBoxModel(
				new String[] { "left", "center", "right" }));
		jbtnOk.setText("OK");
		jbtnOk.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbtnOk_actionPerformed(e);
			}
		});
		jbtnCancel.setText("Cancel");
		jbtnCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbtnCancel_actionPerformed(e);
			}
		});
		jPanel4.setLayout(flowLayout1);
		jPanel4.setToolTipText("");
		jbtnSaveStyle.setText("Save Style");
		jbtnSaveStyle.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbtnSaveStyle_actionPerformed(e);
			}
		});
		jbtnHelp.setText("Help");
		jbtnHelp.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbtnHelp_actionPerformed(e);
			}
		});
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jTabbedPane1, BorderLayout.CENTER);
		
		// Text tab: labels sit in column 0 anchored east and controls in column 1 anchored west;
		// combo boxes span two columns, and each color swatch in column 1 has its chooser button
		// in column 2.
		jTabbedPane1.add(jPanel3, "Text");
		jPanel3.add(
			jLabel1,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jcbFntFamily,
			new GridBagConstraints(
				1,
				0,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jLabel2,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jcbFntSize,
			new GridBagConstraints(
				1,
				1,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jLabel3,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jcbLine,
			new GridBagConstraints(
				1,
				2,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jLabel4,
			new GridBagConstraints(
				0,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jcbBold,
			new GridBagConstraints(
				1,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jLabel5,
			new GridBagConstraints(
				0,
				4,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jcbItalic,
			new GridBagConstraints(
				1,
				4,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jLabel6,
			new GridBagConstraints(
				0,
				5,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jLabel7,
			new GridBagConstraints(
				0,
				6,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jtfCol,
			new GridBagConstraints(
				1,
				5,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jBtnCol,
			new GridBagConstraints(
				2,
				5,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jtfBgCol,
			new GridBagConstraints(
				1,
				6,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel3.add(
			jBtnBgCol,
			new GridBagConstraints(
				2,
				6,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));

		// Position tab: the margin fields form a cross, top at (1,1) under its label, left at
		// (0,2) and right at (2,2) under labels in row 1, bottom at (1,4) under its label, with
		// alignment in row 6.
		jTabbedPane1.add(jPanel2, "Position");

		jPanel2.add(
			jtfMLeft,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jtfMRight,
			new GridBagConstraints(
				2,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jtfMTop,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jLabel8,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jLabel9,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jtfMBottom,
			new GridBagConstraints(
				1,
				4,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jLabel10,
			new GridBagConstraints(
				2,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jLabel11,
			new GridBagConstraints(
				1,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jLabel12,
			new GridBagConstraints(
				0,
				5,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		jPanel2.add(
			jcbAlign,
			new GridBagConstraints(
				1,
				6,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));
		jPanel2.add(
			jLabel13,
			new GridBagConstraints(
				0,
				6,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4),
				0,
				0));

		// FlowLayout places the buttons left to right in the order added: Help, Save Style,
		// Cancel, OK.
		jPanel1.add(jPanel4, BorderLayout.SOUTH);
		jPanel4.add(jbtnHelp, null);
		jPanel4.add(jbtnSaveStyle, null);
		jPanel4.add(jbtnCancel, null);
		jPanel4.add(jbtnOk, null);
	}
	
	/**
	 * Event-Handler.
	 * @param e ActionEvent
	 */
	void jbtnSaveStyle_actionPerformed(ActionEvent e)
	{
		// Saving does not close the dialog; a later OK applies the saved class to the paragraph
		// range.
		doSaveStyle();
	}

	/**
	 * Event-Handler.
	 * @param e ActionEvent
	 */
	void jbtnHelp_actionPerformed(ActionEvent e)
	{
		try 
		{
			// A relative name, so it is looked up under this class's package path on the
			// classpath.
			URL url = getClass().getResource("help/Tutorial.hs");
			HelpSet hs = new HelpSet(null, url);
			DefaultHelpBroker hb = new DefaultHelpBroker(hs);
			// Opens the help viewer at the topic with this ID in the help set's map.
			hb.setCurrentID("item42");
			// Ties the help window to this dialog so it can be shown while the modal dialog is
			// open.
			hb.setActivationWindow(this);
			hb.setDisplayed(true);
		} catch (Exception ee) {
		 // Any failure while loading or showing the help set lands here and only informs the user.
		 System.out.println("HelpSet not found");
		 JOptionPane.showMessageDialog(
			 this, 
			 "File HelpExpert Tutorial.jar not found.\nPlease consult chapter 'Installation' of readme.txt",
			 "Information",
			 JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
