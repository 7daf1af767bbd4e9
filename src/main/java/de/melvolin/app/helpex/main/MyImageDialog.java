package de.melvolin.app.helpex.main;

import de.melvolin.app.helpex.io.HelpExpertPrefs;
import de.melvolin.cclib.image.ImageDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class MyImageDialog extends ImageDialog {

    /**
     * Standard Constructor.
     * 
     * @param mf
     *            Der Mainframe.
     * @param title
     *            Der Dialogtitel.
     * @param imgDir
     *            Der Pfad für das FileChooserDialog for the Preview
     */
    public MyImageDialog(Frame mf, String title, String imgDir) {
        super(mf, title, imgDir);
    }

    @Override
    public void jbtnBrws_actionPerformed(ActionEvent e) {
        HelpExpertPrefs prf = new HelpExpertPrefs();
        // The path of the last chosen image file.
        String initialPath = (String) prf.get(HelpExpertPrefs.lastImgFile);
        // Create a file chooser
        final JFileChooser chooser = new JFileChooser();
        // Without a stored path the chooser opens in its default directory. A file path works
        // here, since JFileChooser falls back to the file's parent directory.
        if ((initialPath != null) && (initialPath.length() > 0)) {
            chooser.setCurrentDirectory(new File(initialPath));
        }
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String selectedFilePath = chooser.getSelectedFile().getAbsolutePath();
            // The path is saved only on approval; cancelling keeps the previous value.
            prf.add(HelpExpertPrefs.lastImgFile, selectedFilePath);
            showPreview(selectedFilePath);
        }
    }
}
