/*
 * Locates, loads and prepares the HTML topic pages of a help tree, and collects the paths that
 * removing a tree branch would affect. Every page path is built by getDocFile from the base
 * directory, the node's converted tree path and the internal title, so loading, deletion lists and
 * directory names all agree. loadDocument reads a page into a MyDocument styled from style.css,
 * creating that style sheet when it cannot be read; initDoc can then strip font, bold and italic
 * attributes. getDeleteFiles only gathers absolute file and directory paths in a reused Vector and
 * removes nothing itself.
 */
package de.melvolin.app.helpex.io;

import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;
import de.melvolin.cclib.html.StyleSheetWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.MyDocument;
import javax.swing.text.html.MyEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DocLoader {

    /**
     * Base directory of the help project; style.css and every page path are resolved beneath it.
     */
    private String dir = "";

    /**
     * Last candidate file built by getFileReader; after a successful lookup it is the file that
     * was opened, which loadDocument uses as the document base.
     */
    private File docFile;

    /**
     * Paths gathered by deleteBranch and deleteDocument; directory entries end with a separator,
     * file entries do not.
     */
    private Vector deleteFiles = new Vector(0);

    /**
     * Used here only for its tree-path conversion in getDocFile.
     */
    private JavaHelpWriter jhw = new JavaHelpWriter();


    public DocLoader(String dir) {
        this.dir = dir;
    }


    /**
     * Tries four candidate names in order, intTitle then fTitle, each with .htm before .html, and
     * reads the first that exists. Returns an empty styled document when none is found, and null
     * if an exception occurs before the document is created.
     */
    public MyDocument loadDocument(TreeNode node, String intTitle, String fTitle) {
        MyDocument hd = null;

        try {
            StyleSheet ss = getStyleSheet("style.css");
            MyEditorKit editorKit = new MyEditorKit();
            editorKit.setStyleSheet(ss);

            hd = (MyDocument) editorKit.createDefaultDocument(ss);

            Reader reader = getFileReader(node, intTitle, ".htm");
            if (reader == null) {
                reader = getFileReader(node, intTitle, ".html");
            }
            if (reader == null) {
                reader = getFileReader(node, fTitle, ".htm");
            }
            if (reader == null) {
                reader = getFileReader(node, fTitle, ".html");
            }

            if (reader != null) {
                editorKit.read(reader, hd, 0);
                // docFile still holds the file behind reader, because the later getFileReader
                // calls are skipped once one succeeds; its directory becomes the base so relative
                // links and images resolve beside the page.
                hd.setBase(docFile.getParentFile().toURL());
                reader.close();

            } else {
                System.out.println("DocLoader: document not found, tried " +
                        intTitle + " and " + fTitle +
                        " extensions .htm and .html");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hd;
    }


    /**
     * Overwrites docFile on every call, whether or not the file exists, and returns null when it
     * is absent.
     */
    private Reader getFileReader(TreeNode node, String intTitle, String ext) {
        FileReader reader = null;
        try {
            docFile = getDocFile(node, intTitle, ext);
            if (docFile.exists()) {
                reader = new FileReader(docFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }


    /**
     * Loads ssName from the base directory. An IOException, such as the file not existing, makes
     * it write a default style sheet to that path and load it again; any other failure, or a
     * failed second attempt, returns null.
     */
    public StyleSheet getStyleSheet(String ssName) {
        StyleSheet ss = null;
        File cssFile = new File(dir + File.separator + ssName);
        try {
            ss = loadStyleSheet(cssFile);

        } catch (Exception e) {
            /* if file not found create a default style sheet */
            if (e instanceof IOException) {
                try {
                    FileWriter fw = new FileWriter(cssFile);
                    StyleSheetWriter ssw = new StyleSheetWriter();
                    ssw.createDefaultStyleSheet(fw);
                    fw.close();

                    ss = loadStyleSheet(cssFile);

                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }

        return ss;
    }


    private StyleSheet loadStyleSheet(File cssFile) throws IOException, MalformedURLException {
        StyleSheet ss = null;
        // The URL is also passed to loadRules as the base for relative references inside the
        // sheet.
        URL cssUrl = cssFile.toURL();
        BufferedReader br = new BufferedReader(new InputStreamReader(cssUrl.openStream()));

        ss = new StyleSheet();

        ss.loadRules(br, cssUrl);

        br.close();

        return ss;
    }


    /**
     * Clears and refills the shared Vector and returns that same object, so a later call changes a
     * list the caller may still hold.
     */
    public Vector getDeleteFiles(TreeNode node, String intTitle) {
        deleteFiles.clear();
        deleteBranch(node, intTitle);

        return deleteFiles;
    }


    /**
     * Children are visited before the node, so a branch lists its leaves' pages first, then its
     * own page, then a directory named after intTitle beside that page.
     */
    public void deleteBranch(TreeNode node, String intTitle) {
        File file = null;
        if (!node.isLeaf()) {
            /* delete entire branch */
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                HelpTreeNode child = (HelpTreeNode) children.nextElement();
                HelpTreeObject hto = (HelpTreeObject) child.getUserObject();
                deleteBranch(child, hto.getIntTitle());
            }
            file = deleteDocument(node, intTitle);
            // For example, a chapter page found at /help/ch1.htm with intTitle ch1 adds /help/ch1/
            // using the platform separator.
            String dirStr = file.getParentFile().getAbsolutePath() + File.separator + intTitle +
                    File.separator;
            deleteFiles.addElement(dirStr);

        } else {
            /* delete only the leaf */
            deleteDocument(node, intTitle);
        }

        /* if superior node (e.g. chapter) will be empty, delete dir too, otherwise jh files
         * (e.g. TOC.xml) would refer to no more existing nodes */
        HelpTreeNode parent = (HelpTreeNode) node.getParent();
        // A parent with fewer than two children has only this node left, so the parent's directory
        // is listed as well; the root is excluded from this step.
        if (parent != null && !parent.isRoot() && parent.getChildCount() < 2) {
            // The file is built under the parent's path only to obtain that parent's directory;
            // its name is not used.
            file = getDocFile(node.getParent(),
                    ((HelpTreeObject) ((HelpTreeNode) node).getUserObject()).getIntTitle(), ".htm");
            String dirStr = file.getParentFile().getAbsolutePath() + File.separator;
            deleteFiles.addElement(dirStr);
        }
    }


    /**
     * The document is looked up under the parent's path. The .html name is used when no .htm file
     * exists or the .htm lookup throws.
     */
    public File deleteDocument(TreeNode node, String intTitle) {
        File file;
        try {
            file = getDocFile(node.getParent(), intTitle, ".htm");
            if (!file.exists()) {
                file = getDocFile(node.getParent(), intTitle, ".html");
            }
            if (file.exists()) {
                deleteFiles.addElement(file.getAbsolutePath());
            }

        } catch (Exception e) {
            file = getDocFile(node.getParent(), intTitle, ".html");
            if (file.exists()) {
                deleteFiles.addElement(file.getAbsolutePath());
            }
        }
        // When neither name exists the .html candidate is returned anyway, so callers can still
        // take its parent directory.
        return file;
    }


    /**
     * Remove font, bold and italic attributes from the <code>content</code> elements.
     *
     * @param doc  the loaded document
     * @return the same document
     */
    public MyDocument initDoc(MyDocument doc) {
        try {
            Element lastPara = null;
            ElementIterator eli = new ElementIterator(doc.getDefaultRootElement());
            for (Element e = eli.first(); e != null; e = eli.next()) {

                if (e.getName().equalsIgnoreCase("content")) {
                    SimpleAttributeSet set = new SimpleAttributeSet(e.getAttributes());
                    set.removeAttribute(HTML.Tag.FONT);
                    set.removeAttribute(HTML.Tag.B);
                    set.removeAttribute(HTML.Tag.I);
                    doc.setCharacterAttributes(e.getStartOffset(),
                            e.getEndOffset() - e.getStartOffset(), set, true);

                } else if (e.getName().equalsIgnoreCase(HTML.Tag.P.toString().toLowerCase())) {
                    lastPara = e;
                }
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return doc;
    }


    /**
     * Builds dir, the slash-prefixed converted path of node, a separator and the file name,
     * without checking that the file exists. A title already containing a dot is used as it is and
     * ext is ignored: topic3 with .htm gives topic3.htm, while intro.html stays intro.html.
     * Returns null if building the path throws.
     */
    public File getDocFile(TreeNode node, String intTitle, String ext) {
        File file = null;
        try {
            TreePath pPath = new TreePath(((HelpTreeNode) node).getPath());
            if (pPath != null) {
                String nodePath = jhw.convertTreePath(pPath.toString(), File.separatorChar, true);
                // The leading slash makes the node path join onto dir as a subpath.
                if (nodePath != null && nodePath.length() > 0 && !nodePath.startsWith("/")) {
                    nodePath = "/" + nodePath;
                }

                String newTitle;
                if (intTitle.indexOf(".") > -1) {
                    newTitle = intTitle;
                } else {
                    newTitle = intTitle + ext;
                }

                String fName = dir + nodePath + File.separator + newTitle;
                file = new File(fName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }
}
