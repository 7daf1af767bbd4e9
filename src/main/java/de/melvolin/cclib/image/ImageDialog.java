package de.melvolin.cclib.image;

import de.melvolin.cclib.io.FileUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *
 * ImageDialog dialog to be used when working with images in a project.
 * Shows preview of an image file in the project directory and allows
 * to browse for images and add them to the project.
 */
public class ImageDialog extends JDialog {
  private String imgDirName = "";
  /**
   * Starts as CANCEL_OPTION so any way of closing the dialog other than OK reports a cancel.
   */
  private int dlgResult = JOptionPane.CANCEL_OPTION;

  private JPanel panel1 = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jpnlImgList = new JPanel();
  private JList jltImages = new JList();
  private JScrollPane scrollPane = new JScrollPane(jltImages);
  private JPanel jpnlPreview = new JPanel();
  private JPanel jpnlImgFile = new JPanel();
  private BorderLayout borderLayout2 = new BorderLayout();
  private JTextField jtfImgFile = new JTextField();
  private JButton jbtnBrws = new JButton();
  private JPanel jpnlDlgBtn = new JPanel();
  private JButton jbtnOk = new JButton();
  private JButton jbtnCancel = new JButton();
  private BorderLayout borderLayout3 = new BorderLayout();
  private ImagePreview ipPreview = new ImagePreview();
  private BorderLayout borderLayout4 = new BorderLayout();
  private JPanel jpnlLstBtn = new JPanel();
  private JButton jbtnDel = new JButton();
  private JButton jbtnAdd = new JButton();
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private BorderLayout borderLayout5 = new BorderLayout();
  private JTextField jtfWidth = new JTextField();
  private JLabel jLabel1 = new JLabel();
  private GridLayout gridLayout1 = new GridLayout();
  private JTextField jtfHeight = new JTextField();
  private JLabel jLabel2 = new JLabel();
  private JLabel jLabel3 = new JLabel();
  private JTextField jtfScale = new JTextField();
  private JLabel jlboWidth = new JLabel();
  private JLabel jLabel5 = new JLabel();
  private JLabel jLabel6 = new JLabel();
  private JLabel jlboHeight = new JLabel();
  private JPanel jPanel3 = new JPanel();
  private JScrollPane scrollPane2 = new JScrollPane(ipPreview);

  /**
   * Creates a new image dialog object.
   *
   * @param parent owning frame
   * @param title title of the dialog
   * @param imgDirName directory path for the images
   */
  public ImageDialog(Frame parent, String title, String imgDirName) {
    // The dialog is modal, so showing it blocks the caller until OK or Cancel calls dispose();
    // getDialogResult() is meant to be read after that.
    super(parent, title, true);
    try {
      jbInit();
      // The image list is filled before pack() so the layout is sized with the list contents
      // present.
      setImgDir(imgDirName);
      pack();
    }
    catch(Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * Creates a new image dialog.
   */
  public ImageDialog() {
    this(null, "", "");
  }

  /**
   * Initializes the user interface for the dialog.
   *
   * @throws Exception if exception occurs during initalization
   */
  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jpnlImgFile.setLayout(borderLayout2);
    jbtnBrws.setText("Browse");
    jbtnBrws.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jbtnBrws_actionPerformed(e);
        }
      }
    );
    jbtnOk.setText("OK");
    jbtnOk.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jbtnOk_actionPerformed(e);
        }
      }
    );
    jbtnCancel.setText("Cancel");
    jbtnCancel.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jbtnCancel_actionPerformed(e);
        }
      }
    );
    jpnlPreview.setLayout(borderLayout3);
    jpnlImgList.setLayout(borderLayout4);
    jbtnDel.setText("Delete");
    jbtnDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnDel_actionPerformed(e);
      }
    });
    jbtnAdd.setText("Add");
    jbtnAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnAdd_actionPerformed(e);
      }
    });
    jPanel1.setLayout(borderLayout5);
    jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("Width:");
    jPanel2.setLayout(gridLayout1);
    gridLayout1.setRows(5);
    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Height:");
    panel1.setMinimumSize(new Dimension(400, 300));
    panel1.setPreferredSize(new Dimension(400, 300));
    jltImages.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        jltImages_mouseClicked(e);
      }
    });
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jpnlImgList.setBorder(BorderFactory.createEtchedBorder());
    jpnlImgFile.setBorder(BorderFactory.createEtchedBorder());
    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText("Scale:");
    scrollPane.setPreferredSize(new Dimension(141, 37));
    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setText("original width:");
    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText("original height:");
    jtfScale.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        jtfScale_keyPressed(e);
      }
    });
    ipPreview.setMinimumSize(new Dimension(20, 20));
    scrollPane2.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        scrollPane2_componentResized(e);
      }
    });
    jtfScale.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        jtfScale_focusLost(e);
      }
    });
    jtfWidth.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        jtfWidth_keyPressed(e);
      }
    });
    jtfWidth.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        jtfWidth_focusLost(e);
      }
    });
    jtfHeight.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        jtfHeight_keyPressed(e);
      }
    });
    jtfHeight.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        jtfHeight_focusLost(e);
      }
    });
    getContentPane().add(panel1);
    panel1.add(jpnlPreview, BorderLayout.CENTER);
    jpnlPreview.add(jPanel1,  BorderLayout.SOUTH);
    jPanel1.add(jPanel2,  BorderLayout.WEST);
    jPanel2.add(jLabel5, null);
    jPanel2.add(jlboWidth, null);
    jPanel2.add(jLabel6, null);
    jPanel2.add(jlboHeight, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(jtfWidth, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(jtfHeight, null);
    jPanel2.add(jLabel3, null);
    jPanel2.add(jtfScale, null);
    jPanel1.add(jPanel3,  BorderLayout.CENTER);
    jpnlPreview.add(scrollPane2,  BorderLayout.CENTER);
    panel1.add(jpnlImgFile,  BorderLayout.NORTH);
    jpnlImgFile.add(jtfImgFile, BorderLayout.CENTER);
    jpnlImgFile.add(jbtnBrws, BorderLayout.EAST);
    panel1.add(jpnlDlgBtn, BorderLayout.SOUTH);
    jpnlDlgBtn.add(jbtnCancel, null);
    jpnlDlgBtn.add(jbtnOk, null);
    panel1.add(jpnlImgList, BorderLayout.WEST);
    jpnlImgList.add(scrollPane, BorderLayout.CENTER);
    jpnlImgList.add(jpnlLstBtn,  BorderLayout.SOUTH);
    jpnlLstBtn.add(jbtnAdd, null);
    jpnlLstBtn.add(jbtnDel, null);

    // Closing through the window frame only hides the dialog and leaves dlgResult unchanged, so
    // the caller sees CANCEL_OPTION unless OK was pressed.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
  }

  /**
   * Retrieves the dialog result.
   *
   * @return dialog result
   */
  public int getDialogResult() {
    return dlgResult;
  }

  /**
   * Sets the image dir for the dialog.
   *
   * @param imgDirName directory path for the images
   */
  public void setImgDir(String imgDirName) {
    this.imgDirName = imgDirName;
    listImgFiles();
  }

  /**
   * Shows a preview of the selected image.
   * 
   * @param imagePath path of the image to preview
   */
  public void showPreview(String imagePath) {
    jtfImgFile.setText(imagePath);
    // updateControls() must follow setImage so the size fields show the new image's dimensions.
    ipPreview.setImage(new ImageIcon(imagePath));
    updateControls();
  }

  /**
   * Lists all files in the project image directory.
   */
  private void listImgFiles() {
    File f = new File(imgDirName);
    // Lists every entry in the directory, including subdirectories and files that are not images.
    // A missing directory lists nothing.
    String[] names = f.list();
    jltImages.setListData(names != null ? names : new String[0]);
  }

  /**
   * Called when user clicks on the browse button.
   *
   * @param e event data
   *
   */
  public void jbtnBrws_actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();

    if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    showPreview(chooser.getSelectedFile().getAbsolutePath());
  }

  /**
   * Called when user clicks on one of the image names.
   *
   * @param e event data
   */
  final void jltImages_mouseClicked(MouseEvent e) {
    // A click on an empty part of the list can leave the selection empty, so nothing is previewed
    // then.
    if(!jltImages.isSelectionEmpty())
        showPreview(imgDirName + jltImages.getSelectedValue().toString());
  }

  /**
   * Returns name of the selected image.
   *
   * @return file name of the selected image
   */
  public String getSelectedImageName() {
    // Only the file name is returned, not its directory, because after OK the image is expected to
    // be in the image directory.
    return new File(jtfImgFile.getText()).getName();
  }

  /**
   * Returns width in pixel of the image.
   *
   * @return image width
   */
  public int getSelectedWidth() {
    // Returns the field text as it stands, which may be a typed value that was never applied;
    // non-numeric text throws NumberFormatException.
    return Integer.parseInt(jtfWidth.getText());
  }

  /**
   * Returns height in pixel of the image.
   *
   * @return image height
   */
  public int getSelectedHeight() {
    // Same as the width: the raw field text, and non-numeric text throws NumberFormatException.
    return Integer.parseInt(jtfHeight.getText());
  }
  /**
   * Called when user clicks on the cancel button.
   *
   * @param e event data
   */
  final void jbtnCancel_actionPerformed(ActionEvent e) {
    dlgResult = JOptionPane.CANCEL_OPTION;
    dispose();
  }

  /**
   * Called when user clicks on the ok button.
   *
   * @param e event data
   */
  final void jbtnOk_actionPerformed(ActionEvent e) {
    File fSrc = new File(jtfImgFile.getText());
    String srcParent = fSrc.getParent();

    // The parent directory is compared with imgDirName, less its trailing separator, ignoring case;
    // when they differ, the file is copied into the image directory before the dialog closes. A bare
    // file name is taken as one of the image directory.
    if(srcParent != null && !srcParent.equalsIgnoreCase(new File(imgDirName).getPath())) {
      jbtnAdd_actionPerformed(e);
    }

    dlgResult = JOptionPane.OK_OPTION;
    dispose();
  }

  /**
   * Called when user clicks on the add button. Copies
   * the selected image to the project image folder if
   * it is not already in that directory.
   *
   * @param e event data
   */
  final void jbtnAdd_actionPerformed(ActionEvent e) {
    String strSrc = jtfImgFile.getText();

    if(strSrc != null) {
      File fSrc = new File(strSrc);
      // Same concatenation as the list click; the copy keeps the source file name inside
      // imgDirName.
      File fDst = new File(imgDirName + fSrc.getName());

      try {
        int iRet = (new FileUtil()).copyFile(fSrc, fDst);
        // -2: the destination file already exists
        if(iRet == -2) {
          JOptionPane.showMessageDialog(getOwner(),
            "The image file already exists in the project directory.\r\n" +
            "The existing image will be used.",
            "Information", JOptionPane.INFORMATION_MESSAGE);
        }
        // The list is refreshed after a new copy and also when the file already existed.
        listImgFiles();
      }
      catch(Exception exc) {
        JOptionPane.showMessageDialog(getOwner(),
          "There was an error while copying the image file.\r\n" +
          "Error: " + exc.toString(),
          "Information", JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }

  /**
   * Called when the user presses a key in the scale text field. If the
   * key is the enter key the image is scaled.
   * @param e event data
   */
  final void jtfScale_keyPressed(KeyEvent e) {
    switch(e.getKeyCode()) {
      case KeyEvent.VK_ENTER:
        adjustPreviewScale();
        break;
        default:
          break;
    }
  }

  /**
   * Called when the size of the preview is changed. Sets the controls to
   * the new preview size.
   * @param e event data
   */
  final void scrollPane2_componentResized(ComponentEvent e) {
    // The preview's preferred size is kept 5 pixels smaller than the scroll pane in each
    // direction, e.g. a 300x200 pane gives 295x195.
    int iWidth = scrollPane2.getWidth() - 5;
    int iHeight = scrollPane2.getHeight() - 5;

    ipPreview.setPreferredSize(new Dimension(iWidth, iHeight));
    // revalidate() makes the scroll pane lay out again with the new preferred size.
    ipPreview.revalidate();

    updateControls();
  }

  /**
   * Sets the scale factor for the preview and updates the controls.
   */
  private void adjustPreviewScale() {
    // Empty or non-numeric text throws NumberFormatException, so the preview and the fields stay
    // as they were.
    int iNewScale = Integer.parseInt(jtfScale.getText());
    ipPreview.setScale(iNewScale);
    updateControls();
  }

  /**
   * Updates the image information controls with the actual image parameters.
   */
  private void updateControls() {
    // The scale is read back from the preview rather than from the text field, so after a width or
    // height change the field shows the scale the preview derived.
    int iNewScale = ipPreview.getScale();

    jlboWidth.setText(Integer.toString(ipPreview.getOriginalWidth()));
    jlboHeight.setText(Integer.toString(ipPreview.getOriginalHeight()));
    // Integer arithmetic truncates, e.g. an original width of 333 at scale 33 gives 333 * 33 / 100
    // = 109.
    jtfWidth.setText(Integer.toString(ipPreview.getOriginalWidth() * iNewScale / 100));
    jtfHeight.setText(Integer.toString(ipPreview.getOriginalHeight() * iNewScale / 100));
    jtfScale.setText(Integer.toString(iNewScale));
  }

  /**
   * Called when the focus of the scale text control gets lost. Sets the
   * preview to the new size.
   * @param e event data
   */
  final void jtfScale_focusLost(FocusEvent e) {
    // Runs on every focus loss, so the scale is applied again even when the text was not edited.
    adjustPreviewScale();
  }

  /**
   * Called when the user presses key in the width text field. If the
   * key is the enter key the preview width is adjusted.
   * @param e event data
   */
  final void jtfWidth_keyPressed(KeyEvent e) {
    switch(e.getKeyCode()) {
      case KeyEvent.VK_ENTER:
        adjustPreviewWidth();  
        break;
      default:
        break;
    }    
  }

  /**
   * Sets the preview width to the value in the text control.
   */
  private void adjustPreviewWidth() {
    // Empty or non-numeric text throws NumberFormatException before the preview is changed.
    int iWidth = Integer.parseInt(jtfWidth.getText());
    ipPreview.setPreviewWidth(iWidth);
    updateControls();  
  }

  /**
   * Called when the focus of width text field gets lost.
   * @param e event data
   */
  final void jtfWidth_focusLost(FocusEvent e) {
    adjustPreviewWidth();
  }

  /**
   * Called when the user presses a key in the height text field. If the
   * key is the enter key the preview height is adjusted.
   * @param e event data
   */
  final void jtfHeight_keyPressed(KeyEvent e) {
    switch(e.getKeyCode()) {
      case KeyEvent.VK_ENTER:
        adjustPreviewHeight();
        break;
      default:
        break;
    }
  }

  /**
   * Called when focus of the text field is lost.
   * @param e event data
   */
  final void jtfHeight_focusLost(FocusEvent e) {
    adjustPreviewHeight();
  }

  /**
   * Sets the preview height to the value of the text control and
   * updates the image preview.
   */
  private void adjustPreviewHeight() {
    // Empty or non-numeric text throws NumberFormatException before the preview is changed.
    int iHeight = Integer.parseInt(jtfHeight.getText());
    ipPreview.setPreviewHeight(iHeight);
    updateControls();
  }

  /**
   * Called when the user clicks on the delete button. A confirmation
   * message box is displayed and the image is deleted depending on the
   * user's answer.
   *
   * @param e event data
   */
  final void jbtnDel_actionPerformed(ActionEvent e) {
    String strImg = jtfImgFile.getText();
    int iRet;

    if(strImg != null) {
      // Only YES deletes; NO, CANCEL and closing the message box leave the file in place.
      iRet = JOptionPane.showConfirmDialog(getOwner(), "Really delete " +
        System.getProperty("line.separator") + strImg +
        "?","Delete Image File",
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);

      if(iRet == JOptionPane.YES_OPTION) {
        // Deletes the path shown in the file field, which can be a file picked with Browse outside
        // the image directory.
        File fImg = new File(strImg);
        fImg.delete();
        // The list is reloaded whether or not the delete succeeded, so it reflects what is
        // actually on disk.
        listImgFiles();
      }
    }
  }
}
