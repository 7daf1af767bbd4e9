/*
 * Main window of the help set editor: its menus, toolbar and window-close event call handler
 * methods that mostly delegate to the ProjectPanel holding the topic tree and page editor.
 * Handlers that need user input show a dialog, then pass the answers to package-visible methods
 * such as exportPdf, storePdfSettings, insertTable and insertImage, which do the work without
 * dialogs. Most handlers first check that a project or a shown topic exists and do nothing
 * otherwise. HelpExpertPrefs remembers the last opened help set and last saved PDF, while PDF
 * settings live in each project's own prefs file. The toolBarLocked flag is shared between
 * fillStyles and the combo listeners.
 */
package de.melvolin.app.helpex.main;

import de.melvolin.app.helpex.io.HelpExpertPrefs;
import de.melvolin.app.helpex.io.HelpPdfWriter;
import de.melvolin.app.helpex.io.Prefs;
import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The main window: menus and toolbar around the open help set.
 */
public class FrmMain extends JFrame {
  /**
   * Raised while the program itself sets the toolbar combos, so their listeners ignore it.
   */
  public boolean toolBarLocked = false;
  /**
   * "Sans-Serif" is turned into the Java family name SansSerif when applied.
   */
  public JComboBox jcbFont = new JComboBox(new String[] {"Serif", "Sans-Serif", "Monospaced"});
  /**
   * Each entry is parsed with Integer.parseInt when chosen, so only whole numbers may be listed.
   */
  public JComboBox jcbSize = new JComboBox(new String[] {"8", "10", "12", "14", "18", "24", "36"});
  /**
   * Refilled by fillStyles from the shown page's style sheet.
   */
  public JComboBox jcbStyle = new JComboBox(new String[] {"standard"});
  public JMenuItem jMenuEditUndo = new JMenuItem("Undo");
  public JMenuItem jMenuEditRedo = new JMenuItem("Redo");
  public JButton jbtnUndo = new JButton();
  public JButton jbtnRedo = new JButton();
  /**
   * Hidden at start; exportPdf sets its maximum to the number of topics.
   */
  public JProgressBar jProgBar = new JProgressBar();
  public JLabel jLbProgMsg = new JLabel();
  JCheckBoxMenuItem jMenuViewIntTitles = new JCheckBoxMenuItem("Show Internal Titles");
  /**
   * Field initializers run in order, so the combos, menu items and progress widgets above already
   * exist when ProjectPanel receives this frame, though the constructor body has not run yet.
   */
  ProjectPanel prjPnl = new ProjectPanel(this);
  private HelpExpertPrefs prefs = new HelpExpertPrefs();

  public static void main(String[] args) {
    // Builds and shows the window on the event dispatch thread.
    SwingUtilities.invokeLater(() -> new FrmMain().setVisible(true));
  }

  public FrmMain() {
    setTitle("Help Set Editor");
    setSize(900, 650);
    // Closing the window goes through the exit handler, which may be cancelled when the save
    // prompt is cancelled.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        jMenuFileExit_actionPerformed(null);
      }
    });

    JMenuBar bar = new JMenuBar();
    JMenu menu = new JMenu("File");
    addItem(menu, "New...", e -> jMenuFileNew_actionPerformed(e));
    addItem(menu, "Open...", e -> jMenuFileOpen_actionPerformed(e));
    addItem(menu, "Save", e -> jMenuFileSave_actionPerformed(e));
    menu.addSeparator();
    addItem(menu, "Export PDF...", e -> jMenuFileExportPdf_actionPerformed(e));
    addItem(menu, "Export Topic as PDF...", e -> jMenuFileExportTopicPdf_actionPerformed(e));
    addItem(menu, "PDF Settings...", e -> jMenuFilePdfSettings_actionPerformed(e));
    menu.addSeparator();
    addItem(menu, "Exit", e -> jMenuFileExit_actionPerformed(e));
    bar.add(menu);

    menu = new JMenu("Edit");
    jMenuEditUndo.setIcon(new ImageIcon(FrmMain.class.getResource("image/undo.gif")));
    jMenuEditRedo.setIcon(new ImageIcon(FrmMain.class.getResource("image/redo.gif")));
    menu.add(jMenuEditUndo);
    menu.add(jMenuEditRedo);
    menu.addSeparator();
    // Clipboard actions work on whatever document the editor currently shows.
    addItem(menu, "Cut", e -> prjPnl.editor.cut());
    addItem(menu, "Copy", e -> prjPnl.editor.copy());
    addItem(menu, "Paste", e -> prjPnl.editor.paste());
    bar.add(menu);

    menu = new JMenu("View");
    jMenuViewIntTitles.addActionListener(e -> prjPnl.setShowIntTitles(jMenuViewIntTitles.isSelected()));
    menu.add(jMenuViewIntTitles);
    bar.add(menu);

    menu = new JMenu("Topic");
    addItem(menu, "New Topic...", e -> jMenuTopicNew_actionPerformed(e));
    addItem(menu, "Delete Topic", e -> jMenuTopicDelete_actionPerformed(e));
    addItem(menu, "Index Keywords...", e -> jMenuTopicKeywords_actionPerformed(e));
    bar.add(menu);

    menu = new JMenu("Format");
    addItem(menu, "Paragraph Style...", e -> jMenuFormatParaStyle_actionPerformed(e));
    bar.add(menu);

    menu = new JMenu("Insert");
    addItem(menu, "Image...", e -> jMenuInsertImage_actionPerformed(e));
    bar.add(menu);

    menu = new JMenu("Table");
    addItem(menu, "Insert Table...", e -> jMenuTableInsert_actionPerformed(e));
    addItem(menu, "Insert Row", e -> prjPnl.editor.insertTableRow());
    addItem(menu, "Insert Column", e -> prjPnl.editor.insertTableCol());
    addItem(menu, "Delete Row", e -> prjPnl.editor.deleteTableRow());
    addItem(menu, "Delete Column", e -> prjPnl.editor.deleteTableCol());
    addItem(menu, "Table Properties...", e -> jMenuTableProperties_actionPerformed(e));
    bar.add(menu);
    setJMenuBar(bar);

    JToolBar toolBar = new JToolBar();
    // Toolbar buttons share the icons loaded for the menu items.
    jbtnUndo.setIcon(jMenuEditUndo.getIcon());
    jbtnRedo.setIcon(jMenuEditRedo.getIcon());
    // Keeps text off the buttons when an action is assigned to them.
    jbtnUndo.setHideActionText(true);
    jbtnRedo.setHideActionText(true);
    toolBar.add(jbtnUndo);
    toolBar.add(jbtnRedo);
    toolBar.addSeparator();
    JComboBox[] combos = {jcbFont, jcbSize, jcbStyle};
    // The prototype fixes the style combo's width whatever styles it holds; the maximum size below
    // stops the toolbar from stretching the combos.
    jcbStyle.setPrototypeDisplayValue("standard style");
    for (int i = 0; i < combos.length; i++) {
      combos[i].setMaximumSize(combos[i].getPreferredSize());
      toolBar.add(combos[i]);
    }
    jcbFont.addActionListener(e -> jcbFont_actionPerformed(e));
    jcbSize.addActionListener(e -> jcbSize_actionPerformed(e));
    jcbStyle.addActionListener(e -> jcbStyle_actionPerformed(e));

    JPanel status = new JPanel(new BorderLayout());
    status.add(jLbProgMsg, BorderLayout.WEST);
    status.add(jProgBar, BorderLayout.CENTER);
    // Both widgets stay hidden until some other code shows them.
    jLbProgMsg.setVisible(false);
    jProgBar.setVisible(false);

    getContentPane().add(toolBar, BorderLayout.NORTH);
    getContentPane().add(prjPnl, BorderLayout.CENTER);
    getContentPane().add(status, BorderLayout.SOUTH);
  }

  private void addItem(JMenu menu, String text, ActionListener l) {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(l);
    menu.add(item);
  }

  private boolean hasProject() {
    // prjDir is set only when a help set is opened or created.
    return prjPnl.getPrjDir() != null;
  }

  /**
   * Offers to save pending changes. Returns false when the user cancels.
   */
  boolean checkSave() {
    // With nothing pending, no dialog is shown and the caller proceeds.
    if (!prjPnl.isChangesPending()) {
      return true;
    }
    int answer = JOptionPane.showConfirmDialog(this, "Save the changes to the help set?",
        "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      jMenuFileSave_actionPerformed(null);
    }
    // Cancel and closing the dialog both return false, so the caller stops.
    return answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION;
  }

  void jMenuFileNew_actionPerformed(ActionEvent e) {
    if (!checkSave()) {
      return;
    }
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Folder of the New Help Set");
    // Only a folder is picked; the name asked next becomes the helpset file name plus ".hs".
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      String name = JOptionPane.showInputDialog(this, "Name of the help set?", "New Help Set",
          JOptionPane.QUESTION_MESSAGE);
      // null means the name dialog was cancelled; blank names are ignored.
      if (name != null && name.trim().length() > 0) {
        prjPnl.newHelpSet(chooser.getSelectedFile(), name.trim());
      }
    }
  }

  void jMenuFileOpen_actionPerformed(ActionEvent e) {
    if (!checkSave()) {
      return;
    }
    JFileChooser chooser = new JFileChooser();
    // The dialog starts in the folder of the last opened help set.
    String last = (String) prefs.get(HelpExpertPrefs.lastOpenedFile);
    if (last != null) {
      chooser.setCurrentDirectory(new File(last).getParentFile());
    }
    chooser.setFileFilter(new FileNameExtensionFilter("Help sets (*.hs)", "hs"));
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      // Stored before opening, so it is remembered even if opening fails.
      prefs.add(HelpExpertPrefs.lastOpenedFile, chooser.getSelectedFile().getAbsolutePath());
      prjPnl.open(chooser.getSelectedFile().getAbsoluteFile());
    }
  }

  void jMenuFileSave_actionPerformed(ActionEvent e) {
    if (!hasProject()) {
      return;
    }
    try {
      prjPnl.save();
    } catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, "The help set could not be saved:\n" + ex, "Save",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void jMenuFileExit_actionPerformed(ActionEvent e) {
    if (checkSave()) {
      // Exits the process only after the save prompt was not cancelled.
      dispose();
      System.exit(0);
    }
  }

  /**
   * Asks for a PDF file, starting at the last one saved.
   */
  private String choosePdfFile() {
    JFileChooser chooser = new JFileChooser();
    String last = (String) prefs.get(HelpExpertPrefs.lastSavedPdfFile);
    if (last != null) {
      // Preselects the last saved PDF, so its folder and name are offered again.
      chooser.setSelectedFile(new File(last));
    }
    chooser.setFileFilter(new FileNameExtensionFilter("PDF files (*.pdf)", "pdf"));
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    String file = chooser.getSelectedFile().getAbsolutePath();
    // Remembered as soon as it is chosen, even if the export later fails.
    prefs.add(HelpExpertPrefs.lastSavedPdfFile, file);
    return file;
  }

  void jMenuFileExportPdf_actionPerformed(ActionEvent e) {
    // hasProject is checked first so no dialog appears without a project.
    String file = hasProject() ? choosePdfFile() : null;
    if (file != null) {
      exportPdf(file);
    }
  }

  /**
   * Writes every topic of the help set into the PDF file, off the event thread so that the progress
   * bar shows; returns that started thread.
   */
  Thread exportPdf(String file) {
    // All pages are loaded on the calling thread before the writer thread starts; the topic count
    // becomes the progress maximum.
    jProgBar.setMaximum(prjPnl.loadAllPages());
    // The work runs inside the HelpPdfWriter constructor on the new thread, which gets this frame;
    // returning the thread lets callers join it.
    Thread writer = new Thread(() -> new HelpPdfWriter(prjPnl.getModel(), file, prjPnl.getPrjDir(), this));
    writer.start();
    return writer;
  }

  void jMenuFileExportTopicPdf_actionPerformed(ActionEvent e) {
    // A topic must be shown, since the export reads the editor's document.
    String file = prjPnl.getShownNode() != null ? choosePdfFile() : null;
    if (file != null) {
      exportTopicPdf(file);
    }
  }

  /**
   * Writes the page shown in the editor into the PDF file.
   */
  void exportTopicPdf(String file) {
    // Runs synchronously on the calling thread.
    new HelpPdfWriter((MyDocument) prjPnl.editor.getDocument(), file, prjPnl.getPrjDir()).createPDF();
  }

  private Prefs getProjectPrefs() {
    // A new Prefs for project.prf in the project folder on each call, so settings always come from
    // that file.
    return new Prefs(prjPnl.getPrjDir() + File.separator + "project.prf");
  }

  void jMenuFilePdfSettings_actionPerformed(ActionEvent e) {
    if (!hasProject()) {
      return;
    }
    Prefs prf = getProjectPrefs();
    // Each field shows the stored value or a default when the key is missing.
    JTextField header = new JTextField((String) prf.get(HelpExpertPrefs.pdfHeader, ""));
    JTextField footer = new JTextField((String) prf.get(HelpExpertPrefs.pdfFooter, ""));
    JComboBox font = new JComboBox(new String[] {"Sans-Serif", "Serif", "Monospaced"});
    font.setSelectedItem(prf.get(HelpExpertPrefs.pdfHFFont, "Sans-Serif"));
    JTextField size = new JTextField((String) prf.get(HelpExpertPrefs.pdfHFSize, "12"));
    JTextField level = new JTextField((String) prf.get(HelpExpertPrefs.pdfPageBreakLevel, "1"));
    JTextField title = new JTextField((String) prf.get(HelpExpertPrefs.pdfTOCTitle, "Contents"));
    // Checked when the stored value equals doSuppressHeader; a missing key defaults to it, so the
    // box starts checked.
    JCheckBox supHdr = new JCheckBox("", HelpExpertPrefs.doSuppressHeader.equals(
        prf.get(HelpExpertPrefs.pdfSupHdr, HelpExpertPrefs.doSuppressHeader)));
    JCheckBox supFtr = new JCheckBox("", HelpExpertPrefs.doSuppressFooter.equals(
        prf.get(HelpExpertPrefs.pdfSupFtr, HelpExpertPrefs.doSuppressFooter)));
    // Two columns of label and field; 0 rows lets the grid grow as needed.
    JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    Object[] rows = {"Header:", header, "Footer:", footer, "Header/footer font:", font,
        "Header/footer size:", size, "Page break level:", level, "Contents title:", title,
        "No header on title pages:", supHdr, "No footer on title pages:", supFtr};
    // rows holds label and component pairs, so the step is 2.
    for (int i = 0; i < rows.length; i += 2) {
      panel.add(new JLabel((String) rows[i]));
      panel.add((Component) rows[i + 1]);
    }
    // After an invalid entry the same panel is shown again with the user's input; Cancel or
    // closing ends the loop without storing.
    while (JOptionPane.showConfirmDialog(this, panel, "PDF Settings", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      if (storePdfSettings(header.getText(), footer.getText(), (String) font.getSelectedItem(),
          size.getText(), level.getText(), title.getText(), supHdr.isSelected(), supFtr.isSelected())) {
        return;
      }
      JOptionPane.showMessageDialog(this, "The font size and the page break level must be numbers.",
          "PDF Settings", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Stores the PDF settings in the project's project.prf. Returns false, storing nothing, when the
   * font size or the page break level is not a number.
   */
  boolean storePdfSettings(String header, String footer, String font, String size, String level,
      String title, boolean supHdr, boolean supFtr) {
    try {
      // Both numbers are checked before any add, so nothing is stored in part; size "12.5" passes
      // while level "1.5" fails.
      Float.parseFloat(size.trim());
      Integer.parseInt(level.trim());
    } catch (NumberFormatException ex) {
      return false;
    }
    Prefs prf = getProjectPrefs();
    prf.add(HelpExpertPrefs.pdfHeader, header);
    prf.add(HelpExpertPrefs.pdfFooter, footer);
    prf.add(HelpExpertPrefs.pdfHFFont, font);
    // Numbers are stored trimmed, as they were checked.
    prf.add(HelpExpertPrefs.pdfHFSize, size.trim());
    prf.add(HelpExpertPrefs.pdfPageBreakLevel, level.trim());
    prf.add(HelpExpertPrefs.pdfTOCTitle, title);
    // The booleans are stored as the matching suppress or don't-suppress constants.
    prf.add(HelpExpertPrefs.pdfSupHdr, supHdr ? HelpExpertPrefs.doSuppressHeader : HelpExpertPrefs.dontSuppressHeader);
    prf.add(HelpExpertPrefs.pdfSupFtr, supFtr ? HelpExpertPrefs.doSuppressFooter : HelpExpertPrefs.dontSuppressFooter);
    return true;
  }

  void jMenuTopicNew_actionPerformed(ActionEvent e) {
    // No dialog is shown without a project; a cancelled or blank title adds nothing.
    String title = hasProject() ? JOptionPane.showInputDialog(this, "Title of the new topic?",
        "New Topic", JOptionPane.QUESTION_MESSAGE) : null;
    if (title != null && title.trim().length() > 0) {
      try {
        prjPnl.addTopic(title.trim());
      } catch (Exception ex) {
        // Failures while adding are only printed.
        ex.printStackTrace();
      }
    }
  }

  void jMenuTopicDelete_actionPerformed(ActionEvent e) {
    // The confirm dialog appears only with a project and a selected topic, thanks to short-circuit
    // order.
    if (hasProject() && prjPnl.tree.getSelectionCount() > 0 && JOptionPane.showConfirmDialog(this,
        "Delete the selected topic and its subtopics?", "Delete Topic",
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      prjPnl.deleteTopic();
    }
  }

  void jMenuTopicKeywords_actionPerformed(ActionEvent e) {
    HelpTreeNode node = hasProject() ? (HelpTreeNode) prjPnl.tree.getLastSelectedPathComponent() : null;
    // The root is skipped because its user object is a HelpTreeRootObject, not a HelpTreeObject.
    if (node == null || node.isRoot()) {
      return;
    }
    HelpTreeObject hto = (HelpTreeObject) node.getUserObject();
    JTextArea text = new JTextArea(10, 30);
    // Shows the current keywords one per line.
    for (Enumeration en = hto.getIndexEntries().elements(); en.hasMoreElements();) {
      text.append(en.nextElement() + "\n");
    }
    if (JOptionPane.showConfirmDialog(this, new JScrollPane(text), "Index Keywords (one a line) of "
        + hto.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      // Blank text clears all keywords; otherwise lines are split with surrounding whitespace
      // dropped, so " a \n\n b " gives {"a", "b"}.
      prjPnl.setKeywords(text.getText().trim().length() == 0 ? new String[0] : text.getText().trim().split("\\s*\n\\s*"));
    }
  }

  /**
   * Offers "standard" and the paragraph classes of the style sheet in jcbStyle.
   */
  void fillStyles(StyleSheet ss) {
    // Locks the combo listeners so that removing and adding items does not apply a style to the
    // page.
    toolBarLocked = true;
    jcbStyle.removeAllItems();
    jcbStyle.addItem("standard");
    for (Enumeration names = ss.getStyleNames(); names.hasMoreElements();) {
      String name = (String) names.nextElement();
      // Paragraph classes named "p.x" are offered as "x"; "p.note" becomes "note".
      if (name.startsWith("p.")) {
        jcbStyle.addItem(name.substring(2));
      }
    }
    toolBarLocked = false;
  }

  void jcbFont_actionPerformed(ActionEvent e) {
    if (!toolBarLocked) {
      // The combo shows "Sans-Serif" for the Java font family SansSerif.
      String family = ((String) jcbFont.getSelectedItem()).replace("-", "");
      // The editor is the event source, so the styled-editor action applies the font to it.
      new StyledEditorKit.FontFamilyAction(family, family).actionPerformed(
          new ActionEvent(prjPnl.editor, ActionEvent.ACTION_PERFORMED, family));
    }
  }

  void jcbSize_actionPerformed(ActionEvent e) {
    if (!toolBarLocked) {
      String size = (String) jcbSize.getSelectedItem();
      // The selected text is the size; the entries above are all whole numbers.
      new StyledEditorKit.FontSizeAction(size, Integer.parseInt(size)).actionPerformed(
          new ActionEvent(prjPnl.editor, ActionEvent.ACTION_PERFORMED, size));
    }
  }

  void jcbStyle_actionPerformed(ActionEvent e) {
    // A null selection is ignored as well as locked changes.
    if (!toolBarLocked && jcbStyle.getSelectedItem() != null) {
      prjPnl.editor.setStyle();
    }
  }

  void jMenuFormatParaStyle_actionPerformed(ActionEvent e) {
    if (prjPnl.getShownNode() == null) {
      return;
    }
    MyDocument doc = (MyDocument) prjPnl.editor.getDocument();
    int start = prjPnl.editor.getSelectionStart();
    // Passes the selection as start and length plus the project's style.css path.
    ParaStyleDialog dlg = new ParaStyleDialog(this, doc, start, prjPnl.editor.getSelectionEnd() - start,
        prjPnl.getPrjDir() + File.separator + "style.css");
    // Refills the style combo so a newly saved style can be chosen.
    if (dlg.savedStyle()) {
      fillStyles(doc.getStyleSheet());
    }
  }

  /**
   * Inserts a table of the given number of columns at the caret. Returns false, inserting nothing,
   * unless the text is a number above 0.
   */
  boolean insertTable(String columns) {
    try {
      // " 3 " inserts three columns; "0" or "x" insert nothing and return false.
      int count = Integer.parseInt(columns.trim());
      if (count > 0) {
        prjPnl.editor.insertTable(count);
        return true;
      }
    } catch (NumberFormatException ex) {
    }
    return false;
  }

  void jMenuTableInsert_actionPerformed(ActionEvent e) {
    String columns = prjPnl.getShownNode() != null ? JOptionPane.showInputDialog(this,
        "Number of columns?", "Insert Table", JOptionPane.QUESTION_MESSAGE) : null;
    // A cancelled dialog gives null and ends quietly; only bad input shows the message.
    if (columns != null && !insertTable(columns)) {
      JOptionPane.showMessageDialog(this, "The number of columns must be 1 or more.", "Insert Table",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void jMenuTableProperties_actionPerformed(ActionEvent e) {
    MyDocument doc = (MyDocument) prjPnl.editor.getDocument();
    int start = prjPnl.editor.getSelectionStart();
    // The dialog opens only when the caret lies in a table cell.
    if (prjPnl.editor.getCurTableCell(doc, start) != null) {
      new TableDialog(this, "Table Properties", doc, start, prjPnl.editor.getSelectionEnd() - start, jcbStyle);
    }
  }

  void jMenuInsertImage_actionPerformed(ActionEvent e) {
    if (prjPnl.getShownNode() == null) {
      return;
    }
    File imgDir = new File(prjPnl.getPrjDir(), "images");
    // Creates the images folder so the dialog can list and copy images there.
    imgDir.mkdirs();
    MyImageDialog dlg = new MyImageDialog(this, "Insert Image", imgDir.getPath() + File.separator);
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    if (dlg.getDialogResult() == JOptionPane.OK_OPTION) {
      insertImage(dlg.getSelectedImageName(), dlg.getSelectedWidth(), dlg.getSelectedHeight());
    }
  }

  /**
   * Inserts an image of the project's images folder at the caret.
   */
  void insertImage(String name, int width, int height) {
    try {
      // The src is relative to the page's folder: a top-level topic gets "images/name", a topic
      // one level deeper "../images/name".
      String src = prjPnl.relPrefix(prjPnl.getShownNode()) + "images/" + name;
      ((MyEditorKit) prjPnl.editor.getEditorKit()).insertHTML((MyDocument) prjPnl.editor.getDocument(),
          prjPnl.editor.getCaretPosition(), "<img src=\"" + src + "\" width=\"" + width + "\" height=\""
          + height + "\">", 0, 0, HTML.Tag.IMG);
    } catch (Exception ex) {
      // Failures are only printed; the page stays unchanged.
      ex.printStackTrace();
    }
  }
}
