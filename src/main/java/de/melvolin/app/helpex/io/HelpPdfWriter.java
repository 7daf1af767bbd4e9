/*
 * Converts HTML help topics into a PDF with iText: either one whole project, taken from a tree of
 * topics, or a single HTML document. In project mode createPDF walks the tree depth-first. For
 * each topic it sets the header and footer, may start a new page, records a table-of-contents
 * entry and a PDF bookmark, and writes the topic's HTML, with the contents list added at the end.
 * Elements are written through a recursive walk (writePdf and handleElementType) that shares its
 * state in fields: the pending paragraph, the list being built, the table cells collected so far,
 * and flags for whether a table, cell or list is open. Fonts, margins and alignment are resolved
 * from each element's own attributes first, then from the style sheet, and for fonts and margins
 * from ancestor elements as well.
 */
package de.melvolin.app.helpex.io;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;

import de.melvolin.app.helpex.main.FrmMain;
import de.melvolin.app.helpex.tree.HelpTreeModel;
import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;
import de.melvolin.cclib.html.StyleSheetExt;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.MyDocument;
import javax.swing.tree.TreePath;

/**
 *
 * This class manages the creation of the PDF file. When constructed with a
 * HelpTreeModel, the PDF file is created by the constructor.
 *
 * It takes a HelpTreeModel which contains all information necessary to
 * create the PDF file. This model is used to find out the structure of the
 * project and which html files are the documents which get written to the pdf
 * file.
 *
 * If no HelpTreeModel is specified, individual HTML documents may be
 * converted. To do this, create the HelpPdfWriter with a single
 * HTML document which should be converted.
 *
 * This Class uses iText.
 */
public class HelpPdfWriter
{
    /**
     * Built by initHeaderFooter from the project settings; adjustHeaderFooter installs them on the
     * document for each topic.
     */
    private HeaderFooter header;
    private HeaderFooter footer;
    /**
     * Header and footer with empty text.
     */
    private HeaderFooter noHeader = new HeaderFooter(new Phrase(""), false);
    private HeaderFooter noFooter = new HeaderFooter(new Phrase(""), false);
    /**
     * When true, adjustHeaderFooter removes the header or footer for topics marked as title pages.
     */
    private boolean suppressHeaderOnTitle;
    private boolean suppressFooterOnTitle;
    //
    // this keeps track of the page breaking level; when pageBreakLevel is
    // greater than or equal to the current depth of the tree node of the
    // htm file, a page break is inserted before that file
    //
    private int pageBreakLevel;

    /**
     * docCount is the topic total shown in the progress text; processedDocs counts topics written
     * so far and drives the progress bar value.
     */
    private int docCount;
    private int processedDocs;
    private JFrame main;

    /**
     * The td element most recently opened, whose attributes setCellAttr read.
     */
    private Element tdElem = null;

    /**
     * Alignment of the most recent p. Images take their alignment from it.
     */
    private int pAlign = Paragraph.ALIGN_LEFT;
    /**
     * Bottom margin of the paragraph whose leading was computed last; the next p adds it to its
     * own top margin to size the gap between them.
     */
    private float lastMarginBottom = 0;

    // style sheet used to resolve CSS attributes
    private StyleSheetExt sse = new StyleSheetExt();

    // TOC stuff
    private Vector tocItemName = new Vector(0);
    /**
     * Parallel to tocItemName: index i of all three vectors describes one contents line (title,
     * page where the topic starts, tree depth).
     */
    private Vector tocItemPage = new Vector(0);
    private Vector tocItemDepth = new Vector(0);

    // variables for table parsing
    private boolean inTableCell = false;
    /**
     * Each flag is set by the element that opens the construct and cleared by writePdf when that
     * same element's subtree has been written.
     */
    private boolean inTable = false;
    private boolean inList = false;
    private Cell newCell = null;
    private Paragraph para = null;
    private Phrase phr = null;
    /**
     * maxColCount is the widest row seen so far, curColCount the cells in the current row, and
     * curRowCount the rows so far, which is 1 while the first row is being read.
     */
    private int maxColCount = 0;
    private int curColCount = 0;
    private int curRowCount = 0;
    /**
     * tblCells holds the finished cells in document order for addTableToDoc; tblWidths holds the
     * widths read from the first row only.
     */
    private Vector tblCells = new Vector(0);
    private Vector tblWidths = new Vector(0);
    /**
     * Padding and spacing for the whole table, taken from the first cell of the first row.
     */
    private float cellPadding = 0;
    private float cellSpacing = 0;

    private String dstFNm;
    /**
     * A non-null srcDoc selects single-document mode in createPDF.
     */
    private MyDocument srcDoc = null;
    private String rootDir;
    /**
     * Set only by the tree constructor; breakIfNecessary asks the model for a node's path.
     */
    private HelpTreeModel model;
    private HelpTreeNode root;
    /**
     * The PDF document, with A4 pages. All content, headers and footers are added to it.
     */
    private com.lowagie.text.Document pdfDoc = new com.lowagie.text.Document(com.lowagie.text.PageSize.A4);
    private List aList = null;
    private PdfWriter pdfWrt;
    /**
     * cb is set only in project mode, and addToTOC needs it to add bookmarks.
     */
    private PdfContentByte cb;
    /**
     * These names match the CSS property names that attribute keys yield from toString(), which is
     * how getFontAttr and addFontAttr match them.
     */
    private static final String  familyTag="font-family";
    private static final String  sizeTag="font-size";
    private static final String  weightTag="font-weight";
    private static final String  styleTag="font-style";
    private static final String  decorationTag="text-decoration";
    private static final String  normalTag="normal";
    private static final String  boldTag="bold";
    private static final String  italicTag="italic";
    private static final String  underlineTag="underline";
    private static final String  strikeTag="strike";
    private static final String  colorTag="color";


    /**
     * Constructor which takes a HTML Document and destination file. The
     * document gets written to a PDF document with the filename given
     * by createPDF().
     */
    public HelpPdfWriter(MyDocument srcDoc, String dstFNm,
            String rootDir){
        // Opens the output stream and reads the settings but writes nothing; the caller must call
        // createPDF. If any step throws, the fields set before it stay set and the rest keep their
        // defaults.
        try{
            this.dstFNm = dstFNm;
            this.srcDoc = srcDoc;
            this.rootDir = rootDir;
            pdfWrt = PdfWriter.getInstance(pdfDoc,
                        new java.io.FileOutputStream(dstFNm));
            // Settings come from project.prf in the project root directory.
            Prefs prf = new Prefs(rootDir + java.io.File.separator +
                        "project.prf");
            initHeaderFooter(prf);
            // A non-numeric page break level throws, ending the constructor in the catch block.
            pageBreakLevel = Integer.parseInt((String)prf.get(HelpExpertPrefs.pdfPageBreakLevel, "1"));

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the constructor which takes a HelpTreeModel.  After
     * this method returns, the creation of the PDF file should be
     * finished!
     */
    public HelpPdfWriter(HelpTreeModel model, String dstFNm,
            String rootDir, JFrame main){
        // Unlike the single-document constructor, this one reads the settings before opening the
        // output file and then writes the whole PDF at once.
        try{
            this.dstFNm = dstFNm;
            this.model = model;
            this.root = (HelpTreeNode)model.getRoot();
            this.rootDir = rootDir;
            this.main = main;
            Prefs prf = new Prefs(rootDir + java.io.File.separator +
                        "project.prf");
            initHeaderFooter(prf);
            pageBreakLevel = Integer.parseInt((String)prf.get(HelpExpertPrefs.pdfPageBreakLevel, "1"));

            pdfWrt = PdfWriter.getInstance(pdfDoc,
                        new java.io.FileOutputStream(this.dstFNm));
            createPDF();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the header and footer settings, falling back to defaults for keys that are not set.
     */
    private void initHeaderFooter(Prefs prf){
        String pdfSupHdr;
        String pdfSupFtr;
        // The defaults are the suppress values themselves, so when a key is absent the header or
        // footer is suppressed on title pages.
        pdfSupHdr = (String)prf.get(HelpExpertPrefs.pdfSupHdr, HelpExpertPrefs.doSuppressHeader);
        pdfSupFtr = (String)prf.get(HelpExpertPrefs.pdfSupFtr, HelpExpertPrefs.doSuppressFooter);
        if(pdfSupHdr.equalsIgnoreCase(HelpExpertPrefs.doSuppressHeader)){
            suppressHeaderOnTitle = true;
        }else {
            suppressHeaderOnTitle = false;
        }
        if(pdfSupFtr.equalsIgnoreCase(HelpExpertPrefs.doSuppressFooter)){
            suppressFooterOnTitle = true;
        }else {
            suppressFooterOnTitle = false;
        }

        Font hfFont = new Font();
        // Maps the generic family names to built-in PDF fonts; any other name, or an absent
        // setting, becomes Helvetica.
        String family = (String)prf.get(HelpExpertPrefs.pdfHFFont, "Sans-Serif");
        if(family.equalsIgnoreCase("sans-serif")){
            family = "Helvetica";
        }else if(family.equalsIgnoreCase("monospaced")){
            family = "Courier";
        } else if(family.equalsIgnoreCase("serif")){
            family = "Times-Roman";
        }else {
            family = "Helvetica";
        }
        hfFont.setFamily(family);
        // The size is parsed as a float, 12 by default; text that is not a number throws, ending
        // the constructor in its catch block.
        hfFont.setSize(Float.parseFloat((String)prf.get(HelpExpertPrefs.pdfHFSize, "12")));
        Phrase ht = new Phrase((String)prf.get(HelpExpertPrefs.pdfHeader, ""), hfFont);
        Phrase ft = new Phrase((String)prf.get(HelpExpertPrefs.pdfFooter, ""), hfFont);
        header = new HeaderFooter(ht, false);
        header.setAlignment(HeaderFooter.ALIGN_LEFT);
        header.setBorder(HeaderFooter.NO_BORDER);
        // true numbers the footer with the page number.
        footer = new HeaderFooter(ft, true);
        footer.setAlignment(HeaderFooter.ALIGN_RIGHT);
        footer.setBorder(HeaderFooter.NO_BORDER);
    }



    /**
     * main must be a FrmMain or null. Its progress bar maximum is taken as the topic count, so the
     * caller sets it first.
     */
    public void createPDF(){

        Paragraph para = null;
        try{
            // The single-document constructor has no main window to show progress in.
            if(main != null){
            // The progress bar reads the topic total from the maximum that the caller set.
            docCount = ((FrmMain)main).jProgBar.getMaximum();
            processedDocs = 0;
            ((FrmMain)main).jProgBar.setStringPainted(true);
            ((FrmMain)main).jProgBar.setString("Topic 0 of " + docCount);
            ((FrmMain)main).jProgBar.setValue(0);
            ((FrmMain)main).jProgBar.setVisible(true);
            ((FrmMain)main).jLbProgMsg.setText("creating PDF: ");
            ((FrmMain)main).jLbProgMsg.setVisible(true);
            }

            // No single document means project mode, which needs the tree root from the tree
            // constructor.
            if(srcDoc == null){
                // The first page begins at open, so it takes the first topic's header and footer.
                if(root.getChildCount() > 0){
                    adjustHeaderFooter((HelpTreeObject)((HelpTreeNode)root.getFirstChild()).getUserObject());
                }
                pdfDoc.open();
                // The direct content is taken after open and is needed for addToTOC's bookmarks.
                cb = pdfWrt.getDirectContent();
                PdfOutline tocRoot = cb.getRootOutline();
                //
                // Call to the method that takes the tree model and
                // creates the project out of it.
                //

                writeHelpProject(root, tocRoot);
                //
                // Now write TOC
                //
                writeTOC();

                // The contents list is written after every topic, so every page number it prints
                // is already known; it therefore appears at the end of the PDF.
                pdfDoc.close();
            }else { // we only have a single document to convert
                // In single-document mode no header or footer is installed, and no contents list
                // or bookmarks are made.
                pdfDoc.open();
                //
                // Call to the method that takes the MyDocument and
                // creates the PDF file out of it.
                //
                writeHTMLDoc(srcDoc);
                pdfDoc.close();
            }
            if(main != null){
            ((FrmMain)main).jProgBar.setVisible(false);
            ((FrmMain)main).jLbProgMsg.setText("");
            ((FrmMain)main).jLbProgMsg.setVisible(false);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method actually gets called for each node of the tree.
     * It writes that nodes document to the PDF, and for each child
     * recursively calls this method over again.  This should ensure
     * that all documents which are part of that topic get written
     * to the PDF file, and this should be done in the right order.
     */
    private void writeHelpProject(HelpTreeNode node, PdfOutline tocParent){
        // Visits nodes in pre-order: a node's document is written before those of its children, in
        // child order. A failure in one node is printed and skips that node's remaining steps and
        // its subtree.
        PdfOutline newTocParent;
        try{
            newTocParent = tocParent;
            // The root has no document of its own, so only its children are written.
            if(node.isRoot() == false){
                HelpTreeObject hto;
                hto = ((HelpTreeObject)node.getUserObject());
                // The header and footer are set before a possible page break, so the new page
                // already carries this topic's settings.
                adjustHeaderFooter(hto);
                // The contents entry is recorded after the break, so its page number is the page
                // on which the topic starts.
                breakIfNecessary(node);
                // The depth counts the root and the node itself; a top-level topic gets 2, so its
                // contents line is indented by 20.
                newTocParent = addToTOC(hto, node.getPathToRoot(node, 0).length, tocParent);
                writeHTMLDoc(hto.getHTMLDocument());
                ((FrmMain)main).jProgBar.setValue(++processedDocs);
                ((FrmMain)main).jProgBar.setString("Topic " +
                            processedDocs + " of " + docCount);
            }
            // The bookmark just made becomes the parent for the children, so the PDF outline nests
            // the same way the tree does.
            if(node.isLeaf() == false){
                Enumeration ch = node.children();
                while(ch.hasMoreElements()){
                    writeHelpProject((HelpTreeNode)ch.nextElement(), newTocParent);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Title pages can drop the header, the footer or both; every other topic restores the
     * configured ones.
     */
    private void adjustHeaderFooter(HelpTreeObject hto){

        if(hto.isTitlePage() && suppressHeaderOnTitle){
            pdfDoc.resetHeader();
        }else{
            pdfDoc.setHeader(header);
        }
        if(hto.isTitlePage() && suppressFooterOnTitle){
            pdfDoc.resetFooter();
        }else{
            pdfDoc.setFooter(footer);
        }
    }

    /**
     * A topic's depth is its path length minus one. With pageBreakLevel 1, a top-level topic (path
     * [root, topic], depth 1) starts on a new page, since 1 >= 1, while its children (depth 2)
     * follow on without a break.
     */
    private void breakIfNecessary(HelpTreeNode node){
        try{
            TreePath thePath;
            // The path is taken from the model, so model must be set; only the tree constructor
            // sets it.
            thePath = new TreePath(model.getPathToRoot(node));
            //
            // if pageBreakLevel is greater than or equal to the current
            // depth of the htm file insert a page break
            //
            if(pageBreakLevel >= (thePath.getPath().length - 1)){
                // Two newPage calls in a row, as writeTOC also makes.
                pdfDoc.newPage();
                pdfDoc.newPage();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Writes the contents list from the three tocItem vectors: a title, a blank line, then one
     * line per topic in the order the topics were written.
     */
    private void writeTOC(){
        try{
            Paragraph para = new Paragraph("");
            String tocLine;
            float indent;
            // The list begins on its own page after the last topic.
            pdfDoc.newPage();
            pdfDoc.newPage();
            // The contents title comes from the settings, "Contents" by default.
            Prefs prf = new Prefs(rootDir + java.io.File.separator +
                        "project.prf");

            para = new Paragraph(
                (String)prf.get(HelpExpertPrefs.pdfTOCTitle, "Contents"), new Font(Font.HELVETICA, 18, Font.BOLD));
            pdfDoc.add(para);
            para = new Paragraph(" ",
                new Font(Font.HELVETICA, 18, Font.BOLD));
            pdfDoc.add(para);
            // Each line reads "title ... page", for example "Setup ... 4".
            for(int i=0; i <tocItemName.size(); i++){
               tocLine = tocItemName.elementAt(i) + " ... " +
                            tocItemPage.elementAt(i);
               para = new Paragraph(tocLine);
               // The depth is made into float text with an f suffix, parsed, and multiplied by 10:
               // depth 3 gives "3f", 3.0, then an indent of 30.
               indent = Float.valueOf(tocItemDepth.elementAt(i).toString() + "f").
                            floatValue() * 10;
               para.setIndentationLeft(indent);
               pdfDoc.add(para);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records a contents line and adds a bookmark under tocParent, returning the bookmark so that
     * child topics nest under it.
     */
    private PdfOutline addToTOC(HelpTreeObject hto, int depth, PdfOutline tocParent){
        String tocEntry;
        tocEntry = hto.getTitle();
        tocItemName.add( tocEntry );
        // The writer's current page number; addToTOC is called right after any page break, so this
        // is the topic's first page.
        tocItemPage.add(new Integer(pdfWrt.getPageNumber()));
        tocItemDepth.add(new Integer(depth));

        // The bookmark fits the whole target page in the viewer window.
        PdfDestination dest = new PdfDestination(PdfDestination.FIT);
        PdfOutline pdfTocEntry = new PdfOutline(tocParent, dest, tocEntry);
        cb.addOutline(pdfTocEntry);
        return pdfTocEntry;
    }

    /**
     * Writes every root element of the document in order, then flushes the paragraph still
     * pending. The para field is shared across documents, so without this flush the last paragraph
     * would merge into the next topic.
     */
    private void writeHTMLDoc(MyDocument doc){

        Element roots[] = doc.getRootElements();
        try{
            for(int i=0; i<roots.length; i++){
                writePdf(roots[i]);
            }
            // Leftover text goes to the document even when it came from inside a table or list.
            if(para != null){
                pdfDoc.add(para);
                para = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes one element and its subtree, then closes any cell, table or list this element opened.
     */
    private void writePdf(Element elem){
        // The flags are saved on entry; a flag that is false here but true after the subtree is
        // written shows that this element opened the construct, so it is closed exactly once, on
        // the way out of its own element.
        boolean wasInTableCell = inTableCell;
        boolean wasInTable = inTable;
        boolean wasInList = inList;
        try{
            handleElementType(elem);
            if(elem.isLeaf() == false){
                for(int i = 0;i < elem.getElementCount();i++){
                    writePdf(elem.getElement(i));
                }
            }

            // Ends a td: the pending paragraph goes into the cell, and the cell joins tblCells for
            // addTableToDoc.
            if(wasInTableCell == false && inTableCell == true){

                if(para != null){
                    // The cell's leading is set to the paragraph font's size, the same tight
                    // spacing that p gives paragraphs inside cells.
                    newCell.setLeading(para.font().size());
                    newCell.addElement(para);
                    para = null;
                }
                tblCells.add(newCell);
                inTableCell = false;
            }
            // Ends a table: the collected cells are built into a Table and added.
            if(wasInTable == false && inTable == true){
                addTableToDoc();
                inTable = false;
            }
            // Ends a ul or ol: the open li phrase becomes the last item, the list is added, and a
            // blank paragraph styled after the list element follows it.
            if(wasInList == false && inList == true){
                if(phr != null){
                    aList.add(new ListItem(phr));
                    phr = null;
                }
                pdfDoc.add(aList);
                // The spacer's leading is the list element's top margin; the call also stores the
                // list's bottom margin in lastMarginBottom for the next p.
                Paragraph p = new Paragraph(" ",
                    getParagraphFont(elem));
                p.setAlignment(getParaAlignment(elem));
                p.setLeading(getParagraphLeading(elem, false));
                pdfDoc.add(p);

                inList = false;
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts on an element's start according to its tag name, ignoring case; tags that are not
     * handled here are passed over while their children are still walked. Errors are printed and
     * the element is skipped.
     */
    private void handleElementType(Element elem){
        String elemName = elem.getName();
        try{
            // p ends the pending paragraph and starts a new one; images inside it use the
            // alignment recorded here.
            if(elemName.equalsIgnoreCase("p")){
                pAlign = getParaAlignment(elem);
                // The previous paragraph goes into the open cell, or into the document followed by
                // a spacer.
                if(para != null){
                    if(inTableCell == true){
                        newCell.addElement(para);
                    }else{
                        pdfDoc.add(para);
                        // Java evaluates lastMarginBottom first, so the spacer uses the previous
                        // paragraph's bottom margin plus this one's top margin (6 + 4 gives 10)
                        // before the call stores this paragraph's bottom margin.
                        float leading = lastMarginBottom +
                                    getParagraphLeading(elem, false);
                        pdfDoc.add(new Paragraph(leading, new Chunk(" ")));
                    }
                }else{
                    if(inTableCell == false){
                        //
                        // add line spacing
                        //
                        float leading = lastMarginBottom +
                                    getParagraphLeading(elem, false);
                        pdfDoc.add(
                            new Paragraph(leading, new Chunk(" ")));
                    }
                }
                // Inside a list no paragraph is started; text goes into the li phrase instead.
                if(inList == false){
                    Font font = getParagraphFont(elem);
                    if(inTableCell == false){
                        para = new Paragraph("", font);
                        // Outside a cell the line spacing is 1.2 times the font size (12pt gives
                        // 14.4); inside a cell it equals the font size.
                        para.setLeading( getLineSpacing(font));
                    }else{
                        // Inside a cell the paragraph is created with the font size as its
                        // leading.
                        para = new Paragraph(font.size(), "", font);
                    }
                    para.setIndentationLeft(getParaIndent(elem));
                    para.setAlignment(pAlign);
                }
            }else if(elemName.equalsIgnoreCase("content")){
                // A content leaf's text is read straight from the document, using the element's
                // offsets.
                String cont = elem.getDocument().getText(elem.getStartOffset(),
                            elem.getEndOffset() - elem.getStartOffset());
                if(para != null){
                    // Text that is only whitespace is dropped from paragraphs. Text that comes
                    // with neither a paragraph nor a list is dropped as well.
                    if(cont.trim().length() > 0){
                        para.add(new Chunk(cont, getFontAttr(elem)));
                    }
                }else if(inList == true){
                    // List text is kept even when it is whitespace only, and each chunk keeps its
                    // own font.
                    phr.add(new Chunk(cont, getFontAttr(elem)));
                }
            }else if(elemName.equalsIgnoreCase("br")){
                // br emits the pending paragraph, into the cell when inside one, and starts a new
                // one without the margin spacer a p gets.
                if(para != null){
                    if(inTableCell == true){
                        newCell.addElement(para);
                    }else{
                        pdfDoc.add(para);
                    }
                }
                // The new paragraph takes its font and alignment from the br element, with no left
                // indent.
                Font font = getParagraphFont(elem);
                para = new Paragraph("", font);
                para.setAlignment(getParaAlignment(elem));
                para.setLeading(getLineSpacing(font));
            }else if(elemName.equalsIgnoreCase("img")){
                Image img = getImgFromElem(elem);
                if(inTableCell == true){
                    // In a cell the image goes in as a chunk, moved down by half its height from
                    // the baseline.
                    newCell.addElement(new Chunk(img, 0, img.height()/-2));
                }else if(para != null){
                    para.add(img);
                }else{
                    pdfDoc.add(img);
                }
            }else if(elemName.equalsIgnoreCase("table")){
                // Starting a table flushes the pending paragraph and resets all table state;
                // writePdf builds the table when this element ends.
                inTable = true;
                if(para != null){
                    pdfDoc.add(para);
                    para = null;
                }
                // These counters are reset so values from an earlier table do not carry over.
                maxColCount = 0;
                curColCount = 0;
                curRowCount = 0;
                cellPadding = 0;
                cellSpacing = 0;
                tblCells.clear();
                tblWidths.clear();
            }else if(elemName.equalsIgnoreCase("tr")){
                // Each tr first folds the finished row's cell count into the maximum;
                // addTableToDoc folds in the last row.
                if(maxColCount < curColCount){
                    maxColCount = curColCount;
                }
                curColCount = 0;
                curRowCount++;
            }else if(elemName.equalsIgnoreCase("td")){
                // The cell is styled before curColCount is incremented, so setCellAttr sees 0 for
                // the first cell of each row.
                inTableCell = true;
                newCell = new Cell();
                tdElem = elem;
                setCellAttr(newCell, tdElem);
                curColCount++;
                newCell.clear();
            }else if(elemName.equalsIgnoreCase("ul")){
                if(para != null){
                    pdfDoc.add(para);
                    para = null;
                }
                inList = true;
                // Items are indented by 10 points; ol makes a numbered list.
                aList = new List(false, 10);
                aList.setListSymbol("\u2022");
            }else if(elemName.equalsIgnoreCase("ol")){
                if(para != null){
                    pdfDoc.add(para);
                    para = null;
                }
                inList = true;
                aList = new List(true, 10);
                aList.setListSymbol("\u2022");
           }else if(elemName.equalsIgnoreCase("li")){
                // Each li closes the previous item's phrase as a list item; the first li finds no
                // phrase yet.
                if(phr != null){
                    aList.add(new ListItem(phr));
                }
                phr = new Phrase();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Styles a cell from its td, checking the element's own attributes first and then the style
     * sheet's. Widths are read only in the first row, and table padding and spacing only from its
     * first cell.
     */
    private void setCellAttr(Cell cell, Element e){
        Object value;
        AttributeSet set = e.getAttributes();
        AttributeSet cSet = sse.getAttributes(e);

        // Only first-row widths are collected, one per cell; a missing or non-positive width
        // leaves tblWidths shorter than the column count, so addTableToDoc does not apply any
        // widths.
        if(curRowCount == 1){
            value = set.getAttribute(CSS.Attribute.WIDTH);
            if(value != null){
                float thisWidth = sse.cssAttrToFloat(value.toString().trim());
                if(thisWidth > 0){
                    tblWidths.addElement(new Float(thisWidth));
                }else{
                    System.out.println("setCellAttr: invalid cell width setting.");
                }
            }else if(cSet != null){
                value = cSet.getAttribute(CSS.Attribute.WIDTH);
                if(value != null){
                    float thisWidth = sse.cssAttrToFloat(value.toString().trim());
                    if(thisWidth > 0){
                        tblWidths.addElement(new Float(thisWidth));
                    }else{
                        System.out.println("setCellAttr: invalid cell width setting.");
                    }
                }else{
                    System.out.println("setCellAttr: no cell width setting found.");
                }
            }else{
                System.out.println("setCellAttr: no cell width setting found.");
            }
            // The left margin of the first cell becomes the spacing of the whole table, and its
            // left padding the padding of the whole table.
            if(curColCount == 0){
                value = set.getAttribute(CSS.Attribute.MARGIN_LEFT);
                if(value != null){
                    cellSpacing = sse.cssAttrToFloat(value.toString().trim());
                }else if(cSet != null){
                    value = cSet.getAttribute(CSS.Attribute.MARGIN_LEFT);
                    if(value != null){
                        cellSpacing = sse.cssAttrToFloat(value.toString().trim());
                    }else{
                        System.out.println("setCellAttr: no left margin setting found for cell.");
                    }
                }else{
                    System.out.println("setCellAttr: no left margin setting found for cell.");
                }
                value = set.getAttribute(CSS.Attribute.PADDING_LEFT);
                if(value != null){
                    cellPadding = sse.cssAttrToFloat(value.toString().trim());
                }else if(cSet != null){
                    value = cSet.getAttribute(CSS.Attribute.PADDING_LEFT);
                    if(value != null){
                        cellPadding = sse.cssAttrToFloat(value.toString().trim());
                    }else{
                        System.out.println("setCellAttr: no left padding setting found for cell.");
                    }
                }else{
                    System.out.println("setCellAttr: no left padding setting found for cell.");
                }
            }
        }

        // The background colour is applied to every cell; when neither source has one, the cell
        // keeps its default.
        value = set.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
        if(value != null){
            cell.setBackgroundColor(sse.stringToColor(value.toString()));
        }else if(cSet != null){
            value = cSet.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if(value != null){
                cell.setBackgroundColor(sse.stringToColor(value.toString()));
            }
        }

        // The top border width is used for all sides. With no own attribute and no style-sheet set
        // the border is 0; with a style-sheet set that lacks it, the cell keeps its default
        // border.
        value = set.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
        if(value != null){
            cell.setBorderWidth(sse.cssAttrToFloat(value.toString().trim()));
        }else if(cSet != null){
            value = cSet.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
            if(value != null){
                cell.setBorderWidth(sse.cssAttrToFloat(value.toString().trim()));
            }
        }else{
            cell.setBorderWidth(0);
        }

        // Vertical alignment comes only from the HTML valign attribute, never from the style
        // sheet.
        value = set.getAttribute(HTML.Attribute.VALIGN);
        if(value != null){
            String valign = value.toString();
            // Unknown values fall back to top.
            int vaVal = Cell.ALIGN_TOP;
            if(valign.equalsIgnoreCase("top")){
                vaVal = Cell.ALIGN_TOP;
            }else if(valign.equalsIgnoreCase("middle")){
                vaVal = Cell.ALIGN_MIDDLE;
            }else if(valign.equalsIgnoreCase("bottom")){
                vaVal = Cell.ALIGN_BOTTOM;
            }else if(valign.equalsIgnoreCase("baseline")){
                vaVal = Cell.ALIGN_BASELINE;
            }
            cell.setVerticalAlignment(vaVal);
        }
    }

    /**
     * Builds one Table from the collected cells, filled row by row with maxColCount columns, and
     * adds it to the document.
     */
    private void addTableToDoc(){
        try{
            // The last row's cell count is folded in here, as no tr follows it.
            maxColCount = Math.max(maxColCount, curColCount);
            Table tbl = new Table(maxColCount);
            tbl.setPadding(cellPadding);
            tbl.setSpacing(cellSpacing);
            tbl.setBorderWidth(0);
            // Without a width for every column the table keeps iText's even columns.
            if(tblWidths.size() == maxColCount){
                // The widths are relative: 100, 200, 100 make the middle column half the table.
                float[] widths = new float[tblWidths.size()];
                for(int i=0; i<tblWidths.size(); i++){
                    widths[i] = ((Float)tblWidths.elementAt(i)).floatValue();
                }
                tbl.setWidths(widths);
            }

            // The cells are added in document order, filling each row before starting the next.
            Enumeration en = tblCells.elements();
            while(en.hasMoreElements()){
                tbl.addCell((Cell)en.nextElement());
            }
            pdfDoc.add(tbl);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the image named by src, scaled to fit the width and height attributes, and aligned
     * after the most recent p. All three attributes must be present and the sizes numeric,
     * otherwise the error is printed and null is returned.
     */
    private Image getImgFromElem(Element elem){
        Image img = null;
        try{
            AttributeSet as = elem.getAttributes();
            // Everything up to the last "../" is dropped and the rest is resolved against the
            // project root: "../../img/a.gif" becomes "img/a.gif" under rootDir.
            String iName = (as.getAttribute(HTML.Attribute.SRC)).toString();
            float iWidth = Float.parseFloat((as.getAttribute(
                HTML.Attribute.WIDTH)).toString());
            float iHeight = Float.parseFloat((as.getAttribute(
                HTML.Attribute.HEIGHT)).toString());
            int pos = iName.lastIndexOf("../");
            String imgUrlStr;
            if(pos > -1){
                imgUrlStr = new java.io.File(rootDir).toURL() +
                    iName.substring(pos+3);
            }else{
                imgUrlStr = new java.io.File(rootDir).toURL() + iName;
            }
            img = Image.getInstance(new java.net.URL(imgUrlStr));
            // scaleToFit keeps the image's aspect ratio inside the width and height box.
            img.scaleToFit(iWidth, iHeight);
            // map the paragraph alignment to an image alignment
            switch(pAlign){
                case Paragraph.ALIGN_LEFT:
                    img.setAlignment(Image.LEFT);
                    break;
                case Paragraph.ALIGN_CENTER:
                    img.setAlignment(Image.MIDDLE);
                    break;
                case Paragraph.ALIGN_RIGHT:
                    img.setAlignment(Image.RIGHT);
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Builds a font from every attribute of a content element. Only keys whose names match the tag
     * constants have an effect; addFontAttr ignores all others.
     */
    private Font getFontAttr(Element elem){
        AttributeSet as = elem.getAttributes();
        Enumeration an = as.getAttributeNames();
        Font fnt = new Font();
        while(an.hasMoreElements()){
            Object key = an.nextElement();
            String attrName = key.toString();
            String attr = as.getAttribute(key).toString();
            addFontAttr(attr, attrName, fnt);
        }
        return fnt;
    }

    /**
     * An explicit text-align beats the style sheet; otherwise left.
     */
    private int getParaAlignment(Element elem){
        int alignment = Paragraph.ALIGN_LEFT;
        Object attr;
        attr = elem.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        if(attr != null){
             String attrStr = attr.toString();
             if(attrStr.equalsIgnoreCase("right")){
                alignment = Paragraph.ALIGN_RIGHT;
            }else if(attrStr.equalsIgnoreCase("center")){
                alignment = Paragraph.ALIGN_CENTER;
            }
        }else{
            // A fresh StyleSheetExt is used here instead of sse. Values such as justify give left.
            AttributeSet set = (new StyleSheetExt()).getAttributes(elem);
            if(set != null){
                attr = set.getAttribute(CSS.Attribute.TEXT_ALIGN);
                if(attr != null){
                    String attrStr = attr.toString();
                    if(attrStr.equalsIgnoreCase("right")){
                        alignment = Paragraph.ALIGN_RIGHT;
                    }else if(attrStr.equalsIgnoreCase("center")){
                        alignment = Paragraph.ALIGN_CENTER;
                    }
                }
            }
        }
        return alignment;
    }

    /**
     * Only the element's own margin-left is used, with no style sheet and no ancestors; 0 when it
     * is absent.
     */
    private float getParaIndent(Element elem){
        float pIndent = 0;
        Object attr = elem.getAttributes().getAttribute(
                    CSS.Attribute.MARGIN_LEFT);
        if(attr != null){
            pIndent = sse.cssAttrToFloat(attr.toString());
        }
        return pIndent;
    }

    /**
     * For example, 10pt gives 12.
     */
    private float getLineSpacing(Font font){
        return font.size() * 1.2f;
    }

    /**
     * Returns the top margin to use as a spacer's leading, unless br is true, and stores the
     * bottom margin in lastMarginBottom as a side effect; callers rely on that order.
     */
    private float getParagraphLeading(Element elem, boolean br){
        Object marginTop = null;
        Object marginBottom = null;
        float leading = 0;

        Element e = elem;
        // Walks up the ancestors until both margins are found; each element's own attributes win
        // over the style sheet's, and a nearer element wins over an outer one.
        while(e != null && (marginTop == null || marginBottom == null)){
            AttributeSet cSet = sse.getAttributes(e);
            AttributeSet set = e.getAttributes();
            if(set != null){
                if(marginTop == null){
                    marginTop = set.getAttribute(CSS.Attribute.MARGIN_TOP);
                    if(marginTop == null && cSet != null){
                        marginTop = cSet.getAttribute(CSS.Attribute.MARGIN_TOP);
                    }
                }
                if(marginBottom == null){
                    marginBottom = set.getAttribute(CSS.Attribute.MARGIN_BOTTOM);
                    if(marginBottom == null && cSet != null){
                        marginBottom = cSet.getAttribute(CSS.Attribute.MARGIN_BOTTOM);
                    }
                }
            }
            e = e.getParentElement();
        }

        // The br flag only skips the top margin; the bottom margin is stored either way.
        if(br == false){
            leading += sse.cssAttrToFloat(marginTop);
        }
        lastMarginBottom = sse.cssAttrToFloat(marginBottom);

        return leading;
    }

    private Font getParagraphFont(Element elem){
        Object fontFamily = null; //family
        Object fontWeight = null; //bold
        Object fontSize = null; //size
        Object decoration = null; //style: underline || line-through
        Object color = null;
        Object fontStyle = null; //style: italic

        Font fnt = new Font();

        // Resolves each of six font properties from the nearest element that sets it, the element
        // itself or an ancestor, own attributes before the style sheet; the walk stops once all
        // six are found or the root is passed.
        Element e = elem;
        while(e != null && (fontStyle == null || fontFamily == null ||
                    fontWeight == null || fontSize == null || decoration == null ||
                    color == null)){

            AttributeSet cSet = sse.getAttributes(e);
            AttributeSet set = e.getAttributes();
            if(set != null){
                if(fontFamily == null){
                    fontFamily = set.getAttribute(CSS.Attribute.FONT_FAMILY);
                    if(fontFamily == null && cSet != null){
                        fontFamily = cSet.getAttribute(CSS.Attribute.FONT_FAMILY);
                    }
                }
                if(fontWeight == null){
                    fontWeight = set.getAttribute(CSS.Attribute.FONT_WEIGHT);
                    if(fontWeight == null && cSet != null){
                        fontWeight = cSet.getAttribute(CSS.Attribute.FONT_WEIGHT);
                    }
                }
                if(fontSize == null){
                    fontSize = set.getAttribute(CSS.Attribute.FONT_SIZE);
                    if(fontSize == null && cSet != null){
                        fontSize = cSet.getAttribute(CSS.Attribute.FONT_SIZE);
                    }
                }
                if(fontStyle == null){
                    fontStyle = set.getAttribute(CSS.Attribute.FONT_STYLE);
                    if(fontStyle == null && cSet != null){
                        fontStyle = cSet.getAttribute(CSS.Attribute.FONT_STYLE);
                    }
                }
                if(decoration == null){
                    decoration = set.getAttribute(CSS.Attribute.TEXT_DECORATION);
                    if(decoration == null && cSet != null){
                        decoration = cSet.getAttribute(CSS.Attribute.TEXT_DECORATION);
                    }
                }
                if(color == null){
                    color = set.getAttribute(CSS.Attribute.COLOR);
                    if(color == null && cSet != null){
                        color = cSet.getAttribute(CSS.Attribute.COLOR);
                    }
                }
            }
            e = e.getParentElement();
        }
        if(fontFamily != null){
            addFontAttr(fontFamily.toString(), familyTag, fnt);
        }
        if(fontWeight != null){
            addFontAttr(fontWeight.toString(), weightTag, fnt);
        }
        if(fontSize != null){
            // The size is set in points and cut to a whole number: 10.5 becomes 10. It bypasses
            // addFontAttr's 1 to 7 scale.
            fnt.setSize((int)sse.cssAttrToFloat(fontSize));
        }
        if(fontStyle != null){
            addFontAttr(fontStyle.toString(), styleTag, fnt);
        }
        if(decoration != null){
            addFontAttr(decoration.toString(), decorationTag, fnt);
        }
        if(color != null){
            addFontAttr(color.toString(),  colorTag, fnt);
        }

        return fnt;

    }

    /**
     * Applies one CSS property to fnt; a name that matches none of the handled tags changes
     * nothing.
     */
    private void addFontAttr(String attr, String attrName,
                Font fnt){
        // The font's current style flags are read first and written back together with the new
        // one, so bold stays when italic is added.
        String style = getFntStyle(fnt);

        // Families are matched by substring in this order, so "Arial, sans-serif" gives Helvetica
        // through arial, "Georgia, serif" gives Times-Roman through serif, and an unknown name
        // such as "Verdana" gives Times-Roman.
        if(attrName.equalsIgnoreCase(familyTag)){
            if(attr.toLowerCase().indexOf("arial") > -1){
                fnt.setFamily("Helvetica");
            }else if(attr.toLowerCase().indexOf("helv") > -1){
                fnt.setFamily("Helvetica");
            }else if(attr.toLowerCase().indexOf("courier") > -1){
                fnt.setFamily("Courier");
            }else if(attr.toLowerCase().indexOf("times") > -1){
                // "sans-serif" and Java's "SansSerif" must be tested before "serif", since both
                // also contain "serif". An unmatched family falls back to Times-Roman.
                fnt.setFamily("Times-Roman");
            }else if(attr.toLowerCase().indexOf("sans-serif") > -1
                    || attr.toLowerCase().indexOf("sansserif") > -1){
                fnt.setFamily("Helvetica");
            }else if(attr.toLowerCase().indexOf("serif") > -1){
                fnt.setFamily("Times-Roman");
            }else if(attr.toLowerCase().indexOf("monospaced") > -1){
                fnt.setFamily("Courier");
            }else{
                fnt.setFamily("Times-Roman");
            }
        }else if(attrName.equalsIgnoreCase(weightTag)){
            // Only the exact value bold counts; numeric weights such as 700 leave the font
            // unchanged.
            if(attr.equalsIgnoreCase(boldTag)){
                fnt.setStyle(style + "bold");
            }
        }else if(attrName.equalsIgnoreCase(styleTag)){
            if(attr.equalsIgnoreCase(italicTag)){
                fnt.setStyle(style + "italic");
            }
        }else if(attrName.equalsIgnoreCase(decorationTag)){
            if(attr.equalsIgnoreCase(underlineTag)){
                fnt.setStyle(style + "underline");
            }else if(attr.equalsIgnoreCase("line-through")){
                fnt.setStyle(style + "strike");
            }
        }else if(attrName.equalsIgnoreCase(colorTag)){
            // Takes "#rrggbb", "#rgb" and colour names such as "red", as the style sheet reads them.
            fnt.setColor(sse.stringToColor(attr));
        }else if(attrName.equalsIgnoreCase(sizeTag)){
            // HTML font sizes 1 to 7 map to points (3 gives 12, 5 gives 18), and any other whole
            // number gives 12. A value that is not a whole number throws, and the caller's catch
            // drops the element.
            switch(new Integer(attr).intValue()){
                case 1:
                    attr = "8";
                    break;
                case 2:
                    attr = "10";
                    break;
                case 3:
                    attr = "12";
                    break;
                case 4:
                    attr = "14";
                    break;
                case 5:
                    attr = "18";
                    break;
                case 6:
                    attr = "24";
                    break;
                case 7:
                    attr = "36";
                    break;
                default:
                    attr = "12";
                    break;
            }
            fnt.setSize(new Float(attr).floatValue());
        }
    }

    /**
     * Gives the font's italic, underline and bold flags as one string, for example "italicbold",
     * which addFontAttr extends with the new flag.
     */
    private String getFntStyle(Font fnt){
        String style = "";
        if(fnt.isItalic()){
            style += "italic";
        }
        if(fnt.isUnderlined()){
            style += "underline";
        }
        if(fnt.isBold()){
            style += "bold";
        }
        return style;
    }

}
