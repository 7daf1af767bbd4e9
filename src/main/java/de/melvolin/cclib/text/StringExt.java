package de.melvolin.cclib.text;

/**
 * String helpers.
 */
public class StringExt {

  /**
   * Returns the text with every character that occurs in chars removed, so
   * removeChars("a\r\nb", "\r\n") gives "ab".
   */
  public String removeChars(String text, String chars) {
    StringBuffer result = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (chars.indexOf(c) < 0) {
        result.append(c);
      }
    }
    return result.toString();
  }
}
