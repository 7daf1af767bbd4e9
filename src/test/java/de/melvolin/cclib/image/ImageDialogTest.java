/*
 * Calls ImageDialog's event handlers directly on the event thread and reads its private widgets
 * through field. The preview test traces how scale, width and height follow one another. The add
 * test checks the copy into the image folder, the prompt that keeps an existing file, and OK on an
 * image already in the folder. The last test checks that a dialog with no image folder lists
 * nothing and still accepts a bare file name.
 */
package de.melvolin.cclib.image;

import static de.melvolin.app.helpex.main.GuiTestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The image dialog's preview scale and its copy of an image into the project's image folder.
 */
public class ImageDialogTest {

  @Test
  public void previewScaleFollowsScaleWidthAndHeight() throws Exception {
    File pic = File.createTempFile("pic", ".gif");
    Files.copy(getClass().getResourceAsStream("/pic.gif"), pic.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    ImageDialog dlg = onEdt(() -> new ImageDialog(null, "Image", pic.getParent() + File.separator));
    onEdt(() -> {
      dlg.showPreview(pic.getPath());
      ImagePreview preview = field(dlg, "ipPreview");
      // At the starting scale the width is 120. A scale of 50 gives 60 by 40, so the image is 120
      // by 80.
      assertEquals(120, dlg.getSelectedWidth());
      ((JTextField) field(dlg, "jtfScale")).setText("50");
      dlg.jtfScale_focusLost(null);
      assertEquals(50, preview.getScale());
      assertEquals(60, dlg.getSelectedWidth());
      assertEquals(40, dlg.getSelectedHeight());
      ((JTextField) field(dlg, "jtfWidth")).setText("240");
      // Width 240 is 240/120 = 200 percent, so the height becomes 80 × 2 = 160.
      dlg.jtfWidth_focusLost(null);
      assertEquals(200, preview.getScale());
      assertEquals(160, dlg.getSelectedHeight());
      ((JTextField) field(dlg, "jtfHeight")).setText("20");
      // Height 20 is 20/80 = 25 percent.
      dlg.jtfHeight_focusLost(null);
      assertEquals(25, preview.getScale());
      dlg.dispose();
      return null;
    });
  }

  /**
   * The timeout ends the test if a prompt is left unanswered.
   */
  @Test(timeout = 20000)
  public void addCopiesIntoImageFolderAndKeepsExistingFile() throws Exception {
    File images = Files.createTempDirectory("images").toFile();
    File pic = File.createTempFile("pic", ".gif");
    Files.copy(getClass().getResourceAsStream("/pic.gif"), pic.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    ImageDialog dlg = onEdt(() -> new ImageDialog(null, "Image", images.getPath() + File.separator));
    onEdt(() -> {
      dlg.showPreview(pic.getPath());
      dlg.jbtnAdd_actionPerformed(null);
    });
    File copy = new File(images, pic.getName());
    assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(copy.toPath()));

    // Overwriting the copy with three bytes tells a kept file apart from a replaced one.
    Files.write(copy.toPath(), new byte[] {1, 2, 3});
    // The second add finds the file already present and shows a prompt, which this thread answers
    // with OK. The join waits until the answer has been given.
    Thread answered = answerOption(JOptionPane.OK_OPTION, null);
    onEdt(() -> dlg.jbtnAdd_actionPerformed(null));
    answered.join();
    assertArrayEquals("the existing image is kept", new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));

    // OK on an image of the folder itself takes it as it is, without a message.
    onEdt(() -> {
      dlg.showPreview(copy.getPath());
      dlg.jbtnOk_actionPerformed(null);
    });
    assertEquals(JOptionPane.OK_OPTION, dlg.getDialogResult());
  }

  @Test
  public void dialogWithoutImageFolderTakesBareName() throws Exception {
    // The no-argument constructor has no image folder.
    ImageDialog dlg = onEdt(() -> new ImageDialog());
    assertEquals("no images listed", 0, ((JList) field(dlg, "jltImages")).getModel().getSize());
    onEdt(() -> {
      ((JTextField) field(dlg, "jtfImgFile")).setText("pic.gif");
      dlg.jbtnOk_actionPerformed(null);
      return null;
    });
    assertEquals(JOptionPane.OK_OPTION, dlg.getDialogResult());
  }
}
