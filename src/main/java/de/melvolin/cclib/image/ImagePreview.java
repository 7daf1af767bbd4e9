package de.melvolin.cclib.image;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Shows an image at a scale given in percent of its original size.
 */
public class ImagePreview extends JComponent {
  private ImageIcon image = null;
  private int scale = 100;

  public void setImage(ImageIcon image) {
    this.image = image;
    revalidate();
    repaint();
  }

  public int getScale() {
    return scale;
  }

  public void setScale(int scale) {
    this.scale = scale;
    revalidate();
    repaint();
  }

  public int getOriginalWidth() {
    return image == null ? 0 : image.getIconWidth();
  }

  public int getOriginalHeight() {
    return image == null ? 0 : image.getIconHeight();
  }

  /**
   * Sets the scale so that the image is shown the given number of pixels wide.
   */
  public void setPreviewWidth(int width) {
    if (getOriginalWidth() > 0) {
      setScale(width * 100 / getOriginalWidth());
    }
  }

  /**
   * Sets the scale so that the image is shown the given number of pixels high.
   */
  public void setPreviewHeight(int height) {
    if (getOriginalHeight() > 0) {
      setScale(height * 100 / getOriginalHeight());
    }
  }

  public Dimension getPreferredSize() {
    if (isPreferredSizeSet() || image == null) {
      return super.getPreferredSize();
    }
    return new Dimension(getOriginalWidth() * scale / 100, getOriginalHeight() * scale / 100);
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (image != null) {
      g.drawImage(image.getImage(), 0, 0, getOriginalWidth() * scale / 100,
          getOriginalHeight() * scale / 100, this);
    }
  }
}
