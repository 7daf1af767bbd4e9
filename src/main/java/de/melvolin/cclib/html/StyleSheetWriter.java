package de.melvolin.cclib.html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.Style;
import javax.swing.text.html.StyleSheet;

public class StyleSheetWriter  extends StyleSheet
{

  public static final  String defaultStyleSheet = "style.css";
  /**
   * Writes all styles of the given style sheet to the file, one style per line.
   *
   * @param ss the style sheet to write
   * @param file the target file
   */
  public void write(StyleSheet ss, File file) throws IOException
  {
    Enumeration e = null;
    String sn = "";
    Style oStyle = null;
    String styleString = null;
    
    try
    {
      e = ss.getStyleNames(); 
      try (FileWriter fw = new FileWriter(file))
      {
        StyleSheetExt cssExt = new StyleSheetExt();
        // Attributes
        while (e.hasMoreElements()) 
        { 
          sn = (String)e.nextElement(); 
          oStyle = ss.getStyle(sn);
          // Each line holds the style name followed by its block, as in "p{...} \n".
          styleString = sn + cssExt.getStyleString(oStyle) + " \n";
          fw.write(styleString.toCharArray());
        }
      }
    }
    catch(Exception ex)
    {
      // Errors are printed and handed on, so the caller knows the file was not written.
      ex.printStackTrace();
      throw new IOException("could not write " + file, ex);
    }
  }

  
  /**
   * Copies the bundled default style sheet resource line by line to the writer.
   *
   * @param w the writer receiving the style definitions
   */
  public void createDefaultStyleSheet(Writer w) throws IOException
  {
    BufferedReader reader = null;
    // The name has no leading slash, so the resource is resolved in this class's package.
    InputStream inputStream = getClass().getResourceAsStream(defaultStyleSheet);
    InputStreamReader isr = new InputStreamReader(inputStream);
    reader = new BufferedReader(isr);
    try
    {
      String line = reader.readLine();
      String out = null;
      while (line != null)
      {
        // readLine removes line terminators, so every line is written back ending in "\n".
        out= line+ "\n";
        w.write(out);
        line = reader.readLine();
      }
    }
    finally
    {
      reader.close();
      isr.close();
      inputStream.close();
    }
  }

}
