/*
 * A modal Swing dialog for editing an HTML table inside a MyDocument, located from a text
 * selection given as an offset and a length. The constructor builds the controls and loads the
 * table's settings and the first selected cell's settings into them. It then works out which cells
 * and columns the selection covers and shows itself modally, so it returns only once the dialog
 * has closed. On OK, the enclosing table is written out as HTML, its table tag and the chosen td
 * tags are rebuilt as CSS style strings from the controls, and the result is parsed back into the
 * document in place of the old table. The selection fields and the cell and column ranges computed
 * while loading are the state that the write-back step reads.
 */
package de.melvolin.app.helpex.main;

import de.melvolin.cclib.html.HTMLText;
import de.melvolin.cclib.html.StyleSheetExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.io.StringWriter;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;

public class TableDialog extends JDialog
	{

      /**
       * Starts as CANCEL_OPTION, so closing the window any other way reports a cancel; only the OK
       * handler sets OK_OPTION.
       */
      private int result = JOptionPane.CANCEL_OPTION;
      private MyDocument doc;
      /**
       * Start offset and length of the selection in doc; selOffset + selLen is the position used
       * to find the last selected cell.
       */
      private int selOffset;
      private int selLen;
      /**
       * Zero-based positions, counted in document order, of the td elements holding the selection
       * start and end; set by getCellSelectionRange and -1 if no such cell was met.
       */
      private int cellFirst;
      private int cellLast;
      /**
       * Lowest and highest column positions of the first and last selected cells within their
       * rows; used when "selected columns" is chosen.
       */
      private int colFirst;
      private int colLast;
      /**
       * Number of children in the first selected cell's row; getCellHtml wraps its column counter
       * back to 0 when it reaches this value.
       */
      private int colCount;
      private JComboBox pStyles;
      private JPanel jPanel3 = new JPanel();
      private JButton jbtnOk = new JButton();
      private JButton jbtnCancel = new JButton();
      private TitledBorder titledBorder1;
      private TitledBorder titledBorder2;
      private JTextField jtfColBgCol = new JTextField();
      private JPanel jPanel6 = new JPanel();
      private GridBagLayout gridBagLayout2 = new GridBagLayout();
      private JPanel jPanel4 = new JPanel();
      private GridBagLayout gridBagLayout1 = new GridBagLayout();
      private JPanel jPanel1 = new JPanel();
      private JLabel jLabel10 = new JLabel();
      private JTextField jtfColWidth = new JTextField();
      private JButton jbtnColBgCol = new JButton();
      private JTextField jtfTbWidth = new JTextField();
      private JButton jbtnTbBgCol = new JButton();
      private JLabel jLabel9 = new JLabel();
      private JTextField jtfTbBgCol = new JTextField();
      private JComboBox jcbColHAlign = new JComboBox();
      private JLabel jLabel7 = new JLabel();
      private JLabel jLabel4 = new JLabel();
      private JLabel jLabel2 = new JLabel();
      private BorderLayout borderLayout1 = new BorderLayout();
      /**
       * Its selected index is the range code read by getCellHtml: 0 selected cells, 1 selected
       * columns, 2 all cells.
       */
      private JComboBox jcbCellApply = new JComboBox();
      private JButton jbtnHelp = new JButton();
      JLabel jLabel8 = new JLabel();
      JLabel jLabel14 = new JLabel();
      JTextField jtfPadding = new JTextField();
      JLabel jLabel12 = new JLabel();
      JTextField jtfColMargin = new JTextField();
      JLabel jLabel3 = new JLabel();
      JComboBox jcbVAlign = new JComboBox();
      /**
       * Checked means every rewritten cell gets 1pt borders on all four sides, unchecked means
       * 0pt.
       */
      JCheckBox jcbBorder = new JCheckBox();
      JLabel jLabel5 = new JLabel();

      /**
       * The selection start must lie inside a td, because fillDialogFromDoc walks from the cell to
       * its row and table without checking for null.
       */
      public TableDialog(Frame owner, String title, MyDocument doc, int offset, int length, JComboBox pStyles)
      {
            super (owner, title);
            this.doc = doc;
            selLen = length;
            selOffset = offset;
            try {
                  // An exception while building the controls is only printed, and the dialog is
                  // still filled and shown.
                  jbInit();
            }
            catch(Exception e) {
                  e.printStackTrace();
            }
            // Must run after jbInit, because the combo boxes only accept setSelectedItem values
            // that are already present in the models installed there.
            fillDialogFromDoc();
            pack();
            centerDialog(owner);
            // Setting modal before setVisible makes setVisible block until dispose is called, so
            // the caller can read getDialogResult as soon as the constructor returns.
            setModal(true);
            setVisible(true);

	}

      /**
       * Centres on the owner using the packed preferred size. Example: an 800x600 frame at
       * (100,50) and a 460x330 dialog give x = (800-460)/2+100 = 270 and y = (600-330)/2+50 = 185.
       */
      private void centerDialog(Frame owner)
      {
            Dimension dlgSize = this.getPreferredSize();
            Dimension frmSize = owner.getSize();
            Point loc = owner.getLocation();
            this.setLocation((frmSize.width-dlgSize.width)/2+ loc.x, (frmSize.height-dlgSize.height)/2+loc.y);
      }

      /**
       * OK_OPTION after OK, and CANCEL_OPTION after Cancel or when the dialog is closed otherwise.
       */
      public int getDialogResult()
      {
                  return result;
      }

      /**
       * Returns the same document passed to the constructor; on OK it has been changed in place.
       */
      public MyDocument getDocument()
      {
                  return doc;
      }


      /**
       * Loads the controls from the document and computes the selection ranges that setTableHtml
       * needs later.
       */
      private void fillDialogFromDoc()
      {
            Element firstCell = getCellFromPos(doc,selOffset);
            Element lastCell = getCellFromPos(doc, selOffset+selLen);

            // Takes the table as the cell's grandparent, that is, td inside tr inside table.
            Element eTable = firstCell.getParentElement().getParentElement();
            colCount = firstCell.getParentElement().getElementCount();
            // Cleared first because getCellAttributes only ever sets the box to checked, never
            // unchecks it.
            jcbBorder.setSelected(false);
            getTableAttributes(eTable);
            getCellAttributes(firstCell);
            getCellSelectionRange();
            getSelectedCols(firstCell, lastCell);
            repaint();

      }

      /**
       * Walks up from the paragraph element at pos until it finds a td, matching the tag name
       * case-insensitively; returns null if no ancestor is a td.
       */
      private Element getCellFromPos(HTMLDocument doc, int pos)
      {
            Element cell = doc.getParagraphElement(pos);
            while (cell != null)
            {
                  if (cell.getName().equalsIgnoreCase(HTML.Tag.TD.toString()))
                        break;
                  cell = cell.getParentElement();
            }
            return (cell);
      }

      /**
       * Uses the nearest TABLE ancestor of the selection start, so for a table nested in a cell
       * the inner table is the one rewritten.
       */
      private void setDocFromDialog()
      {
            Element eTable = doc.getParagraphElement(selOffset);
            while (eTable != null)
            {
                  if (eTable.getName().equalsIgnoreCase(HTML.Tag.TABLE.toString()))
                        break;
                  eTable = eTable.getParentElement();
            }
            setTableHtml(eTable);
      }

      /**
       * Shows the table's own CSS width as text and its background colour as the background of the
       * non-editable swatch field, which setTableHtml reads back. A missing width leaves the field
       * as it was, and a missing colour shows white.
       */
      private void getTableAttributes(Element e)
      {
            AttributeSet set = e.getAttributes();
            Object value = set.getAttribute(CSS.Attribute.WIDTH);
            if (value != null)
                  jtfTbWidth.setText(value.toString());
            value = set.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (value != null)
                  jtfTbBgCol.setBackground(new StyleSheetExt().stringToColor(value.toString()));
            else
                  jtfTbBgCol.setBackground(Color.white);
      }

      /**
       * For each property it takes the cell's own attribute first, and otherwise the value in the
       * set StyleSheetExt returns for the element. Padding and margin are gathered top, right,
       * bottom, left, and only the sides found are joined with spaces. Example: top 2px, no right,
       * bottom 4px, left 1px gives "2px 4px 1px".
       */
      private void getCellAttributes(Element e)
      {
            AttributeSet set = e.getAttributes();
            StyleSheetExt sse = new StyleSheetExt();
            AttributeSet cSet = sse.getAttributes(e);
            String pad = "";
            Object value = set.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (value != null)
                  jtfColBgCol.setBackground(sse.stringToColor(value.toString()));
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
                  if (value != null)
                        jtfColBgCol.setBackground(sse.stringToColor(value.toString()));
                  else
                        jtfColBgCol.setBackground(Color.white);
            }
            value = set.getAttribute(HTML.Attribute.VALIGN);
            if (value != null)
                  jcbVAlign.setSelectedItem(value.toString());
            else
            {
                  value = cSet.getAttribute(HTML.Attribute.VALIGN);
                  if (value != null)
                        jcbVAlign.setSelectedItem(value.toString());
            }
            value = set.getAttribute(CSS.Attribute.WIDTH);
            if (value != null)
                  jtfColWidth.setText(value.toString());
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.WIDTH);
                  if (value != null)
                        jtfColWidth.setText(value.toString());
            }
            value = set.getAttribute(CSS.Attribute.PADDING_TOP);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.PADDING_TOP);
                  if (value != null)
                        pad = pad + " " + value;
            }
            value = set.getAttribute(CSS.Attribute.PADDING_RIGHT);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.PADDING_RIGHT);
                  if (value != null)
                        pad = pad + " " + value;
            }
            value = set.getAttribute(CSS.Attribute.PADDING_BOTTOM);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.PADDING_BOTTOM);
                  if (value != null)
                        pad = pad + " " + value;
            }
            value = set.getAttribute(CSS.Attribute.PADDING_LEFT);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.PADDING_LEFT);
                  if (value != null)
                        pad = pad + " " + value;
            }
            // Trimmed to drop the leading space added before the first value; it is empty when no
            // side was found.
            jtfPadding.setText(pad.trim());

            // The same accumulator is reused for the margin sides, so it must be reset here.
            pad = "";
            value = set.getAttribute(CSS.Attribute.MARGIN_TOP);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.MARGIN_TOP);
                  if (value != null)
                        pad = pad + " " + value;
            }
            value = set.getAttribute(CSS.Attribute.MARGIN_RIGHT);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.MARGIN_RIGHT);
                  if (value != null)
                        pad = pad + " " + value;
            }
            value = set.getAttribute(CSS.Attribute.MARGIN_BOTTOM);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.MARGIN_BOTTOM);
                  if (value != null)
                        pad = pad + " " + value;
            }
            value = set.getAttribute(CSS.Attribute.MARGIN_LEFT);
            if (value != null)
                  pad = pad + " " + value;
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.MARGIN_LEFT);
                  if (value != null)
                        pad = pad + " " + value;
            }
            jtfColMargin.setText(pad.trim());

            // Horizontal alignment falls back a third time, to the cell's HTML align attribute. A
            // value that is not in the combo list leaves the selection unchanged.
            value = set.getAttribute(CSS.Attribute.TEXT_ALIGN);
            if (value != null)
                  jcbColHAlign.setSelectedItem(value.toString());
            else
            {
                  value = cSet.getAttribute(CSS.Attribute.TEXT_ALIGN);
                  if (value != null)
                        jcbColHAlign.setSelectedItem(value.toString());
                  else
                  {
                        value = set.getAttribute(HTML.Attribute.ALIGN);
                        if (value != null)
                              jcbColHAlign.setSelectedItem(value.toString());
                  }
            }
            // An HTML border attribute must be an integer string, or Integer.parseInt throws
            // NumberFormatException out of the constructor. Without it, the CSS top border width
            // decides, truncated to int, so 0.5pt gives 0 and leaves the box unchecked.
            value = set.getAttribute(HTML.Attribute.BORDER);
            if (value != null)
            {
                  int width = Integer.parseInt(value.toString());
                  if (width > 0)
                        jcbBorder.setSelected(true);
            }
            else
            {
                  value = set.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
                  if (value != null)
                  {
                        int width = (int)sse.cssAttrToFloat(value);
                        if (width > 0)
                              jcbBorder.setSelected(true);
                  }
                  else
                  {
                        value = cSet.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
                        if (value != null)
                        {
                              int width = (int)sse.cssAttrToFloat(value);
                              if (width > 0)
                                    jcbBorder.setSelected(true);
                        }
                  }
            }
      }

      /**
       * Serialises the table's text range with MyEditorKit, replaces the table start tag and the
       * cell tags, then removes the old range and parses the new markup in at the same start
       * offset. Any exception is printed and not passed on.
       */
      private void setTableHtml(Element e)
      {
         try
         {
            MyEditorKit kit = new MyEditorKit();
            StringWriter sw = new StringWriter();
            kit.write(sw, doc, e.getStartOffset(), e.getEndOffset()-e.getStartOffset());
            String html = sw.getBuffer().toString();
            // getRGB returns ARGB, and for an opaque colour toHexString gives eight digits
            // starting with "ff". Dropping the first two leaves RGB, so Color(255,128,0) becomes
            // "ffff8000", then "#ff8000".
            String color = "#" + Integer.toHexString(jtfTbBgCol.getBackground().getRGB()).substring(2);
            // Built from scratch, so any attribute of the old table tag other than these two is
            // not carried over.
            String newTable = "<table style=\"" + CSS.Attribute.BACKGROUND_COLOR.toString() + ":" + color + "; " +
                              CSS.Attribute.WIDTH.toString() + ":" + jtfTbWidth.getText() + "; " +
                              "\">";
 		// Keeps everything from the first "<tr" through the last "</tr>" (the +5 covers those five
 		// characters), rewrites its cells, passes it through HTMLText.fixFontSizes and wraps it in
 		// the new table tags.
 		String newTotalTbl = newTable + new HTMLText().fixFontSizes(getCellHtml(html.substring(html.indexOf("<tr"),html.lastIndexOf("</tr")+5))) + "</table>";
            doc.remove(e.getStartOffset(),e.getEndOffset()-e.getStartOffset());
            kit.read(new StringReader(newTotalTbl), doc, e.getStartOffset());
         }
         catch (Exception ee)
         {
		ee.printStackTrace();
         }
      }

      /**
       * Walks the "<td" occurrences in the row markup. A cell in the chosen range has its tag text
       * from "<td" up to, but not including, its ">" replaced by getCellTag's output, and the
       * original ">" then closes the new tag. Other cells are copied verbatim, and text before the
       * first "<td" is kept. Markup with no "<td" makes substring(0,-1) throw, which setTableHtml
       * catches.
       */
      private String getCellHtml(String tableCont)
      {
            int colNo = 0;
            int tagStart;
            int tagEnd;
            int nextTagStart;
            int cellIndex = 0;
            String newTag;
            String newCellCont;
            String newTableCont;
            int range = jcbCellApply.getSelectedIndex();
            String border = "0";
            if (jcbBorder.isSelected())
                  border = "1";
            tagStart = tableCont.indexOf("<td");
            tagEnd = tableCont.indexOf(">",tagStart);
            nextTagStart = tableCont.indexOf("<td",tagEnd);
            newTableCont = tableCont.substring(0,tagStart);
            // The loop handles every cell that has a following "<td"; the last cell is handled
            // after the loop, with its content running to the end of the string.
            while (nextTagStart > -1)
            {
                  // Range 2 takes every cell, range 1 takes cells whose column lies in
                  // colFirst..colLast, and range 0 takes cells whose running index lies in
                  // cellFirst..cellLast.
                  if ((range == 2) ||
                      ((range == 1) && (colNo >= colFirst) &&
                          (colNo <= colLast)) ||
                      ((range == 0) && (cellIndex >= cellFirst) &&
                          (cellIndex <= cellLast)))
                  {
                        newTag = getCellTag(range,colNo,border);
                        newCellCont = tableCont.substring(tagEnd,nextTagStart);
                        newTableCont += newTag + newCellCont;
                  }
                  else
                  {
                        newTableCont += tableCont.substring(tagStart,nextTagStart);
                  }
                  cellIndex += 1;
                  colNo += 1;
                  tagStart = nextTagStart;
                  tagEnd = tableCont.indexOf(">",tagStart);
                  nextTagStart = tableCont.indexOf("<td",tagEnd);
                  // Column numbers assume every row has colCount cells. With colCount 3, six cells
                  // get colNo 0,1,2,0,1,2 while cellIndex runs from 0 to 5.
                  if (colNo == colCount)
                        colNo = 0;
            }
            if ((range == 2)
                  || ((range == 1) && (colNo >= colFirst) &&
                       (colNo <= colLast))
                  || ((range == 0) && (cellIndex >= cellFirst) &&
                       (cellIndex <= cellLast)))
            {
                  newTag = getCellTag(range,colNo,border);
                  newCellCont = tableCont.substring(tagEnd);
                  newTableCont += newTag + newCellCont;
            }
            else
            {
                  newTableCont += tableCont.substring(tagStart);
            }
            return (newTableCont);
      }

      /**
       * Returns an opening td tag with no closing ">", because getCellHtml keeps the original one.
       * All values are inserted exactly as typed or selected, and the same border width goes on
       * all four sides in pt.
       */
      private String getCellTag(int range, int colNo, String border)
      {
            String newTag;
            String color = "#" + Integer.toHexString(jtfColBgCol.getBackground().getRGB()).substring(2);
            newTag = "<td style=\"" + CSS.Attribute.PADDING.toString().trim() + ":" + jtfPadding.getText() + "; " +
                                       CSS.Attribute.MARGIN.toString().trim() + ":" + jtfColMargin.getText() + "; " +
                                       CSS.Attribute.WIDTH.toString() + ":" + jtfColWidth.getText() + "; " +
                                       CSS.Attribute.BORDER_TOP_WIDTH.toString() + ":" + border + "pt; " +
                                       CSS.Attribute.BORDER_RIGHT_WIDTH.toString() + ":" + border + "pt; " +
                                       CSS.Attribute.BORDER_BOTTOM_WIDTH.toString() + ":" + border + "pt; " +
                                       CSS.Attribute.BORDER_LEFT_WIDTH.toString() + ":" + border + "pt; " +
                                       CSS.Attribute.BACKGROUND_COLOR.toString() + ":" + color + "; " +
                                       CSS.Attribute.TEXT_ALIGN.toString() + ":" + jcbColHAlign.getSelectedItem() +  "; " +
                                       "\"";
            // Appended as an unquoted HTML attribute after the style attribute.
            newTag += " valign=" + jcbVAlign.getSelectedItem().toString();

            return (newTag);
      }

      /**
       * Iterates every element depth first and counts td elements, restarting the count at each
       * TABLE element, so the indices are relative to the table most recently entered. A cell
       * holds a position when start <= pos < end; with selLen 0, both indices are the same cell.
       */
      private void getCellSelectionRange()
      {
         ElementIterator eli = new ElementIterator(doc);
         Element e = eli.next();
         cellFirst = -1;
         cellLast = -1;
         int cellThis = -1;
         int selEnd = selOffset + selLen;
         // Stops early once both ends are found; if either is never found it stays -1, and no cell
         // matches range 0.
         while (e != null && (cellFirst == -1 || cellLast == -1))
         {
            if (e.getName().equalsIgnoreCase(HTML.Tag.TD.toString()))
            {
               cellThis +=1;
               int eStart = e.getStartOffset();
               int eEnd = e.getEndOffset();
               if (eStart <= selOffset && eEnd > selOffset)
                  cellFirst = cellThis;
               if (eStart <= selEnd && eEnd > selEnd)
                  cellLast = cellThis;
            }
            else if (e.getName().equalsIgnoreCase(HTML.Tag.TABLE.toString()))
               cellThis = -1;
            e = eli.next();
         }
      }

      /**
       * Min and max keep the range ordered when the selection ends in an earlier column. Example:
       * first cell in column 2 and last in column 0 give colFirst 0 and colLast 2.
       */
      private void getSelectedCols(Element firstCell, Element lastCell)
      {
          int firstCellNo = getColNumber(firstCell);
          int lastCellNo = getColNumber(lastCell);
          colFirst = Math.min(firstCellNo, lastCellNo);
          colLast = Math.max(firstCellNo, lastCellNo);
      }

      /**
       * Linear scan of the parent row's children for the same element object. If the scan reaches
       * the last index without a match, that last index is returned.
       */
      private int getColNumber(Element cell)
      {
            int i = 0;
            Element thisRow = cell.getParentElement();
            int last = thisRow.getElementCount() - 1;
            Element aCell = thisRow.getElement(i);
            if (aCell != cell)
            {
                  while (i < last)
                  {
                        if (aCell == cell)
                              break;
                        i += 1;
                        aCell = thisRow.getElement(i);
                  }
            }
            return (i);
      }

      /**
       * The document is rewritten before the result is set and the dialog is disposed; Cancel
       * leaves the document untouched.
       */
      void jbtnOk_actionPerformed(ActionEvent e)
      {
            setDocFromDialog();
            result = JOptionPane.OK_OPTION;
            dispose();
      }

      void jbtnCancel_actionPerformed(ActionEvent e)
      {
            result = JOptionPane.CANCEL_OPTION;
            dispose();
      }

      /**
       * showDialog returns null when the chooser is cancelled, and the previous swatch colour is
       * then kept.
       */
      void jbtnTbBgCol_actionPerformed(ActionEvent e)
      {
            Color color = JColorChooser.showDialog(this,"Table Background Color", jtfTbBgCol.getBackground());
            if (color != null)
                  jtfTbBgCol.setBackground(color);
      }

      void jbtnColBgCol_actionPerformed(ActionEvent e)
      {
            Color color = JColorChooser.showDialog(this,"Cell Background Color", jtfColBgCol.getBackground());
            if (color != null)
                  jtfColBgCol.setBackground(color);
      }

      /**
       * Lays out a Table panel on the west, a Cells panel on the east and Help, Cancel and OK
       * buttons on the south. The two colour text fields are non-editable swatches whose
       * background holds the chosen colour.
       */
      private void jbInit() throws Exception
      {
            titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Table");
            titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Cells");

            jbtnOk.setText("OK");
            jbtnOk.addActionListener(new ActionListener()
            {
                  public void actionPerformed(ActionEvent e)
                  {
                        jbtnOk_actionPerformed(e);
                  }
            });
            jbtnCancel.setText("Cancel");
            jbtnCancel.addActionListener(new ActionListener()
            {
                  public void actionPerformed(ActionEvent e)
                  {
                        jbtnCancel_actionPerformed(e);
                  }
            });
            jtfColBgCol.setEditable(false);
            jtfColBgCol.setToolTipText("");
            jtfColBgCol.setPreferredSize(new Dimension(30, 15));
            jtfColBgCol.setMinimumSize(new Dimension(30, 15));
            jtfColBgCol.setBorder(BorderFactory.createLineBorder(Color.black));
            jPanel6.setLayout(gridBagLayout2);
            jPanel6.setBorder(titledBorder2);
            jPanel6.setMinimumSize(new Dimension(205, 171));
            jPanel4.setLayout(gridBagLayout1);
            jPanel4.setBorder(titledBorder1);
            jPanel1.setLayout(borderLayout1);
            jPanel1.setMinimumSize(new Dimension(460, 300));
            jPanel1.setPreferredSize(new Dimension(460, 300));
            jLabel10.setText("Alignment:");
            jtfColWidth.setMinimumSize(new Dimension(40, 21));
            jtfColWidth.setPreferredSize(new Dimension(40, 21));
            jbtnColBgCol.setText("...");
            jbtnColBgCol.addActionListener(new ActionListener()
            {
                  public void actionPerformed(ActionEvent e)
                  {
                        jbtnColBgCol_actionPerformed(e);
                  }
            });
            jbtnColBgCol.setPreferredSize(new Dimension(20, 19));
            jbtnColBgCol.setMinimumSize(new Dimension(20, 19));
            jbtnColBgCol.setMaximumSize(new Dimension(20, 19));
            jtfTbWidth.setMinimumSize(new Dimension(40, 21));
            jtfTbWidth.setPreferredSize(new Dimension(40, 21));
            jbtnTbBgCol.setMaximumSize(new Dimension(20, 19));
            jbtnTbBgCol.setMinimumSize(new Dimension(20, 19));
            jbtnTbBgCol.setPreferredSize(new Dimension(20, 19));
            jbtnTbBgCol.setText("...");
            jbtnTbBgCol.addActionListener(new ActionListener()
            {
                  public void actionPerformed(ActionEvent e)
                  {
                        jbtnTbBgCol_actionPerformed(e);
                  }
            });
            jLabel9.setText("Background Color:");
            jtfTbBgCol.setBorder(BorderFactory.createLineBorder(Color.black));
            jtfTbBgCol.setMinimumSize(new Dimension(30, 15));
            jtfTbBgCol.setPreferredSize(new Dimension(30, 15));
            jtfTbBgCol.setToolTipText("");
            jtfTbBgCol.setEditable(false);
            // These strings are written verbatim as the CSS text-align value, and cell values read
            // from the document select an entry only if they match one exactly.
            jcbColHAlign.setModel(new DefaultComboBoxModel(new String[]{"left",
                        "center", "right", "justify", "char"}));
            jLabel7.setText("Width:");
            jLabel4.setText("Width:");
            jLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
            jLabel2.setText("Background Color:");
            // Item order matters: the selected index is the range code that getCellHtml tests.
            jcbCellApply.setModel(new DefaultComboBoxModel(new String[]{"selected cells",
                        "selected columns", "all cells"}));
            // The selected string is written unquoted as the td valign attribute.
            jcbVAlign.setModel(new DefaultComboBoxModel(new String[]{"top", "middle",
                        "bottom", "baseline"}));
            jbtnHelp.setText("Help");
            jbtnHelp.addActionListener(new ActionListener()
            {
                  public void actionPerformed(ActionEvent e)
                  {
                        jbtnHelp_actionPerformed(e);
                  }
            });
            jLabel8.setText("Apply to:");
            jLabel14.setText("Padding:");
            jtfPadding.setMinimumSize(new Dimension(121, 21));
            jtfPadding.setPreferredSize(new Dimension(121, 21));
            jLabel12.setText("Margin:");
            jtfColMargin.setMinimumSize(new Dimension(121, 21));
            jtfColMargin.setPreferredSize(new Dimension(121, 21));
            jLabel3.setText("Vertical Alignm.:");
            jLabel5.setText("Border:");
            this.getContentPane().add(jPanel3, BorderLayout.SOUTH);
            jPanel3.add(jbtnHelp, null);
            jPanel3.add(jbtnCancel, null);
            jPanel3.add(jbtnOk, null);
            this.getContentPane().add(jPanel1, BorderLayout.CENTER);
            jPanel1.add(jPanel4, BorderLayout.WEST);
            jPanel4.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel4.add(jtfTbBgCol, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel4.add(jbtnTbBgCol, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel4.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel4.add(jtfTbWidth, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            // Cells panel rows, top to bottom: border, background colour, alignment, vertical
            // alignment, width, margin, padding, apply-to.
            jPanel1.add(jPanel6, BorderLayout.EAST);
            jPanel6.add(jtfColBgCol, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 4, 0), 0, 0));
            jPanel6.add(jLabel10, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jcbColHAlign, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jLabel7, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 4, 4), 0, 0));
            jPanel6.add(jLabel8, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 4, 4), 0, 0));
            jPanel6.add(jLabel14, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 4, 4), 0, 0));
            jPanel6.add(jcbCellApply, new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jtfPadding, new GridBagConstraints(1, 6, 3, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jLabel12, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jtfColMargin, new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jLabel3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jtfColWidth, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jcbVAlign, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jcbBorder, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jLabel9, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            jPanel6.add(jbtnColBgCol, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 4), 0, 0));
            jPanel6.add(jLabel5, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
      }

      /**
       * Opens the help set resource, resolved relative to this class's package, at the topic ID
       * used for this dialog. Any exception while loading shows an information message instead.
       */
      void jbtnHelp_actionPerformed(ActionEvent e)
      {
            try
            {
                  URL url = getClass().getResource("help/Tutorial.hs");
                  HelpSet hs = new HelpSet(null,url);

                  DefaultHelpBroker hb = new DefaultHelpBroker(hs);
                  hb.setCurrentID("item24");
                  hb.setActivationWindow(this);
                  hb.setDisplayed(true);
            }
            catch(Exception ee)
            {
                  System.out.println( "HelpSet not found" );
                  JOptionPane.showMessageDialog(this, "File HelpExpert Tutorial.jar not " +
                                                      "found.\nPlease consult chapter 'Installation' of readme.txt",
                                                "Information", JOptionPane.INFORMATION_MESSAGE);
            }
      }
}
