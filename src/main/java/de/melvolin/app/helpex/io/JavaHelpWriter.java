/*
 * Builds the map, table of contents and index of a JavaHelp 2.0 help set in memory while walking
 * the topic tree depth first, and writes each loaded topic page to its own file along the way.
 * write resets all per-run state, then calls writeChildren recursively from the root; only after
 * the walk does it turn the collected keywords into the index and write the index, TOC, map and
 * helpset files in that order. The buffers, keyword map, home id and loader are fields shared by
 * both methods, so they hold meaning only during a call to write.
 */
package de.melvolin.app.helpex.io;

import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;
import de.melvolin.app.helpex.tree.HelpTreeRootObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;
import javax.swing.tree.TreePath;

/**
 * Writes a help tree as a JavaHelp help set: the helpset file, map, TOC, index and every loaded
 * page, in the layout that JavaHelpReader and DocLoader read. Paths are built from the tree's
 * text, so internal titles must be shown while it writes.
 */
public class JavaHelpWriter {

    public static final String MAP_FILE = "Map.jhm";
    public static final String TOC_FILE = "TOC.xml";
    public static final String INDEX_FILE = "Index.xml";

    private static final String XML_HEAD = "<?xml version='1.0' encoding='UTF-8' ?>\n";
    /**
     * Shared DTD prefix; each document appends its own kind and version, as in "Map Version
     * 2.0//EN".
     */
    private static final String DTD = "PUBLIC \"-//Sun Microsystems Inc.//DTD JavaHelp ";

    /**
     * Filled in tree order by writeChildren; the closing tag is added only when the file is
     * written.
     */
    private StringBuffer map;
    private StringBuffer toc;
    /* keyword -> Vector of {target, topic title} */
    private TreeMap index;
    /**
     * Target of the first title page found in preorder; while it is null the helpset gets no
     * homeID element.
     */
    private String homeId;
    private DocLoader dl;

    /**
     * Turns the text of a TreePath, such as "[Root, A, B]", into "A/B/" with the given separator.
     * The root alone gives "".
     */
    public String convertTreePath(String treePathText, char separator, boolean skipRoot) {
        // Strips the brackets and splits on ", ", the separator TreePath.toString puts between
        // components; "[Root, A]" gives {"Root", "A"}.
        String[] parts = treePathText.substring(1, treePathText.length() - 1).split(", ");
        StringBuffer path = new StringBuffer();
        // Every part gets a trailing separator, so the result can be put straight before a file
        // name; with skipRoot false, "[Root, A]" gives "Root/A/".
        for (int i = skipRoot ? 1 : 0; i < parts.length; i++) {
            path.append(parts[i]).append(separator);
        }
        return path.toString();
    }

    /**
     * Writes the help set of the tree under root into dir, the helpset file under hsFileName.
     */
    public void write(HelpTreeNode root, String dir, String hsFileName)
            throws IOException, BadLocationException {
        dl = new DocLoader(dir);
        map = new StringBuffer(XML_HEAD + "<!DOCTYPE map " + DTD + "Map Version 2.0//EN\" "
                + "\"http://java.sun.com/products/javahelp/map_2_0.dtd\">\n<map version=\"2.0\">\n");
        toc = new StringBuffer(XML_HEAD + "<!DOCTYPE toc " + DTD + "TOC Version 2.0//EN\" "
                + "\"http://java.sun.com/products/javahelp/toc_2_0.dtd\">\n<toc version=\"2.0\">\n");
        // A TreeMap keeps keywords in natural String order, so index entries come out sorted,
        // upper case before lower case.
        index = new TreeMap();
        // Reset so that a second write on the same instance does not keep the home topic of the
        // first.
        homeId = null;
        // Top-level topics get two spaces of indent; the fresh icon map lets each icon be mapped
        // once per write.
        writeChildren(root, "  ", new TreeMap());

        StringBuffer idx = new StringBuffer(XML_HEAD + "<!DOCTYPE index " + DTD + "Index Version 2.0//EN\" "
                + "\"http://java.sun.com/products/javahelp/index_2_0.dtd\">\n<index version=\"2.0\">\n");
        for (Iterator it = index.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Vector topics = (Vector) entry.getValue();
            String keyword = esc((String) entry.getKey());
            // A keyword used by one topic links straight to it; the target needs no escaping since
            // it is "item" plus a number.
            if (topics.size() == 1) {
                String[] topic = (String[]) topics.firstElement();
                idx.append("  <indexitem text=\"" + keyword + "\" target=\"" + topic[0] + "\"/>\n");
            } else {
                // A keyword of several topics is a header with one entry per topic.
                idx.append("  <indexitem text=\"" + keyword + "\">\n");
                for (int i = 0; i < topics.size(); i++) {
                    String[] topic = (String[]) topics.elementAt(i);
                    idx.append("    <indexitem text=\"" + esc(topic[1]) + "\" target=\"" + topic[0] + "\"/>\n");
                }
                idx.append("  </indexitem>\n");
            }
        }
        // Files are written one after another, so a failure here leaves the earlier files of this
        // call in place.
        writeFile(new File(dir, INDEX_FILE), idx + "</index>\n");
        writeFile(new File(dir, TOC_FILE), toc + "</toc>\n");
        writeFile(new File(dir, MAP_FILE), map + "</map>\n");

        // The root's user object must be a HelpTreeRootObject, or this cast throws
        // ClassCastException.
        String title = esc(((HelpTreeRootObject) root.getUserObject()).getPrjName());
        writeFile(new File(dir, hsFileName), XML_HEAD + "<!DOCTYPE helpset " + DTD
                + "HelpSet Version 2.0//EN\" \"http://java.sun.com/products/javahelp/helpset_2_0.dtd\">\n"
                + "<helpset version=\"2.0\">\n<title>" + title + "</title>\n<maps>\n"
                + (homeId != null ? "<homeID>" + homeId + "</homeID>\n" : "")
                + "<mapref location=\"" + MAP_FILE + "\"/>\n</maps>\n"
                + view("TOC", "Table Of Contents", "javax.help.TOCView", TOC_FILE)
                + view("Index", "Index", "javax.help.IndexView", INDEX_FILE) + "</helpset>\n");
    }

    private String view(String name, String label, String type, String data) {
        return "<view>\n<name>" + name + "</name>\n<label>" + label + "</label>\n<type>" + type
                + "</type>\n<data>" + data + "</data>\n</view>\n";
    }

    /**
     * Adds map, TOC and index entries of the children of parent and writes their loaded pages.
     * icons holds the icon names already in the map.
     */
    private void writeChildren(HelpTreeNode parent, String indent, TreeMap icons)
            throws IOException, BadLocationException {
        // Folder of the children's pages: parent path [Root, A] gives "A/", while the root gives
        // "" so top-level pages lie in dir itself.
        String folder = convertTreePath(new TreePath(parent.getPath()).toString(), '/', true);
        Enumeration children = parent.children();
        while (children.hasMoreElements()) {
            HelpTreeNode node = (HelpTreeNode) children.nextElement();
            HelpTreeObject hto = (HelpTreeObject) node.getUserObject();
            String target = "item" + hto.getMapTargetNo();
            // Preorder makes the first title page met the home topic.
            if (homeId == null && hto.isTitlePage()) {
                homeId = target;
            }
            map.append("  <mapID target=\"" + target + "\" url=\"" + folder + hto.getIntTitle() + ".htm\"/>\n");
            String icon = hto.getNodeIcon();
            // put returns null only for an icon not seen before, so an icon shared by many topics
            // gets a single mapID pointing to images/.
            if (icon.length() > 0 && icons.put(icon, icon) == null) {
                map.append("  <mapID target=\"" + esc(icon) + "\" url=\"images/" + esc(icon) + "\"/>\n");
            }
            // A topic with children leaves its tocitem open; it is closed after the recursive call
            // below.
            toc.append(indent + "<tocitem text=\"" + esc(hto.getTitle()) + "\" target=\"" + target + "\""
                    + (icon.length() > 0 ? " image=\"" + esc(icon) + "\"" : "")
                    + (node.isLeaf() ? "/>\n" : ">\n"));

            // Each keyword adds one {target, title} pair, so a keyword listed twice on one topic
            // yields two entries.
            for (int i = 0; i < hto.getIndexEntries().size(); i++) {
                String keyword = hto.getIndexEntries().elementAt(i).toString();
                Vector topics = (Vector) index.get(keyword);
                if (topics == null) {
                    topics = new Vector();
                    index.put(keyword, topics);
                }
                topics.addElement(new String[] {target, hto.getTitle()});
            }

            // Only pages already loaded are written; files of pages never opened are not touched
            // here.
            MyDocument doc = hto.getHTMLDocument();
            if (doc != null) {
                File file = dl.getDocFile(parent, hto.getIntTitle(), ".htm");
                // Nested topics need their folder created before the page can be written.
                file.getParentFile().mkdirs();
                Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                new MyEditorKit().write(w, doc, 0, doc.getLength());
                w.close();
            }

            // Children go one indent level deeper and share the same icon map.
            if (!node.isLeaf()) {
                writeChildren(node, indent + "  ", icons);
                toc.append(indent + "</tocitem>\n");
            }
        }
    }

    private void writeFile(File file, String text) throws IOException {
        // UTF-8 to match the encoding declared in XML_HEAD.
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
    }

    private String esc(String text) {
        // "&" is replaced first so the entities added by later replacements are not escaped again;
        // "a<b" becomes "a&lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
