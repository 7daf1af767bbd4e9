/*
 * Extends Swing's StyleSheet to look up CSS rules for HTML elements and to turn attribute sets
 * back into CSS-like text. getAttributes builds a selector from the element's tag name and class
 * attribute, then returns a copy of the matching style from the element's document's style sheet.
 * getStyleString walks an attribute set and writes its name:value pairs inside braces, using
 * getResolverString to flatten the resolver entry. cssAttrToFloat reads numbers from CSS values
 * that carry units.
 */
package de.melvolin.cclib.html;

import de.melvolin.cclib.text.StringExt;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class StyleSheetExt extends StyleSheet
{

  public AttributeSet getAttributes(Element e)
  {	
    AttributeSet retrievedStyle = null;
      // The cast assumes the element belongs to an HTMLDocument; the document's own sheet is
      // searched, not this instance.
      StyleContext styleSheet = ((HTMLDocument)e.getDocument()).getStyleSheet();		
    // Get HTML CLASS property
    String classAttr = (String) e.getAttributes().getAttribute(HTML.Attribute.CLASS);
    // Construct name with tag and possible class
    String attrName=e.getName();
    // Treat implied paragraphs as real paragraphs
    if (attrName == "p-implied")
    {
      attrName = HTML.Tag.P.toString().toLowerCase();
    }
    // The class "standard" is ignored, so tag p with class "note" gives "p.note", while class
    // "standard" gives "p".
    if ((classAttr != null) && !"standard".equals(classAttr))
    {
      attrName = attrName + "." + classAttr;
    }
    AttributeSet cssStyle = styleSheet.getStyle(attrName);
    if (cssStyle != null)
    {
      // A copy is returned so callers can change it without touching the stored rule; with no
      // matching rule the result is null.
      retrievedStyle=cssStyle.copyAttributes();
    }
    return retrievedStyle;
  }

  public String getStyleString (AttributeSet as)
  {
    Enumeration names = null;
    Object ns = null;
    Object nv = null;
    String sn = "";
    String sv = "";

    names = as.getAttributeNames();
    StringBuffer retval = new StringBuffer();
    retval.append("{");
    while (names.hasMoreElements()) 
    { 
      ns = names.nextElement();
      nv = (as.getAttribute (ns));
      sn = ns.toString();
      sv = nv.toString();
      // "name" entries are dropped, and "resolver" entries are expanded inline instead of being
      // written as one raw value.
      if (!sn.equalsIgnoreCase("name") && !sn.equalsIgnoreCase("resolver"))
      {
        if (retval.length() > 1) retval.append("; ");
        retval.append(sn).append(":").append(sv);
      }
      else
      {
        if (sn.equalsIgnoreCase("resolver"))
        {
          if (retval.length() > 1) retval.append("; ");
          retval.append(getResolverString(sv));
        }
      }
    } 
    String s = retval.toString().trim();
    // The loop never writes a trailing separator, so "{color:red" becomes "{color:red; }", while
    // an empty set gives "{}".
    if (!s.endsWith(";") && !s.endsWith("{"))
    {
      retval.append("; ");
    }
    retval.append("}");
    return retval.toString();
  }
  private String getResolverString (String r)
  {
    StringExt str = new StringExt();
    StringBuffer retarr = new StringBuffer();
    // Commas become spaces and braces are removed, so the text can be split on single spaces;
    // namedstyle and nrefs tokens are skipped and '=' becomes ':'.
    String tmp = str.removeChars(r.replace(',',' '),"{");
    tmp = str.removeChars(tmp,"}");
    int wsi = 0;
    int start = 0;
    String element = null;
    while (wsi > -1) 
    {
      // if wsi > 0 then add 1 so we're starting after the space.
      if (wsi > 0)
      {
        wsi = wsi+1;
      }
      start = wsi;
      wsi = tmp.indexOf(" ",start);
      if (wsi > -1)
      {
        element = tmp.substring(start,wsi);
      }
      else
      {
        element = tmp.substring(start);
      }
      if (!element.toLowerCase().startsWith("namedstyle") && !element.toLowerCase().startsWith("nrefs"))
      {
        if (retarr.length() > 0) retarr.append("; ");
        retarr.append(element.replace('=',':'));
      }
    } 
    return retarr.toString();
  }
	
  /**
   * A null value gives 0; any other object is parsed through its toString form.
   */
  public float cssAttrToFloat(Object val)
  {
    float retVal = 0;
    //Let's use String now...
    if (val != null)
    {
      retVal = cssAttrToFloat(val.toString());
    }
    return retVal;
  }

  public float cssAttrToFloat(String val)
  {
    float retVal = 0;
    if (val != null)
    {
      boolean doRepeat = true;
      // strip trailing characters (e.g. units) until the rest parses
      while (doRepeat)
      {
        try
        {
          retVal = Float.parseFloat(val);
          doRepeat=false;
        }
        catch (Exception e)
        {
          if (val.length() == 0)
          {
            doRepeat = false;
          }
          else
          {
            // "12px" is cut to "12p", then "12", which parses to 12.0; text with no number shrinks
            // to empty and yields 0.
            val = val.substring (0, val.length() - 1);
            doRepeat = true;
          }
        }
      }
    }
    return retVal;
  }

}
