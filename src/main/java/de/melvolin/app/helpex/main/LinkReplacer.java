/*
 * Rewrites the links in the help documents of a HelpTreeModel after a node has been moved under a
 * new parent. nodeMoved first adjusts the moved node's own outgoing hyperlinks, images and
 * stylesheet links, and those of its subtree, with "../" prefixes that match the new depth. It
 * then walks every document in the tree and points links that named the old location at the new
 * one. When a node's HelpTreeObject holds no document yet, it is loaded through the shared
 * DocLoader and stored back on that object, so later passes edit the same MyDocument.
 */
package de.melvolin.app.helpex.main;

import de.melvolin.app.helpex.io.DocLoader;
import de.melvolin.app.helpex.io.JavaHelpWriter;
import de.melvolin.app.helpex.tree.HelpTreeModel;
import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;
import de.melvolin.cclib.io.FileUtil;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.MyDocument;
import javax.swing.tree.TreePath;

/**
 * Replaces all Links when a node is moved
 * 
 */
public class LinkReplacer {

    private HelpTreeModel treeModel = null;
    private HelpTreeNode root = null;
    private String loadPath = null;

    /**
     * Loader bound to loadPath; used whenever a node's document has not yet been loaded.
     */
    private DocLoader dl = null;

    public LinkReplacer(HelpTreeModel treeModel, String loadPath) {
        this.treeModel = treeModel;
        this.root = (HelpTreeNode) (treeModel.getRoot());
        this.loadPath = loadPath;
        dl = new DocLoader(loadPath);
    }

    /**
     * Structure of this tree has been changed
     */
    public void nodeMoved(HelpTreeNode oldNode, HelpTreeNode newParent) {
        // The node's own links are fixed first, at depth 0; then links from the rest of the tree
        // to it and its subtree are rewritten.
        replaceAllThisLinks(oldNode, newParent, 0);
        replaceAllToLinks(oldNode, newParent);
    }

    /**
     * the first step is to search all links in this HTML-Document that points
     * to other HTML-Resources and must be changed
     */
    @SuppressWarnings("unchecked")
    public void replaceAllThisLinks(HelpTreeNode oldNode,
            HelpTreeNode newParent, int depth) {
        String relPath = "";
        String dummyPath = "";
        try {
            MyDocument hd = ((HelpTreeObject) (oldNode
                    .getUserObject())).getHTMLDocument();
            HelpTreeObject hto = (HelpTreeObject) oldNode.getUserObject();
            // A document loaded here is initialized and cached on the node, so the later
            // replaceLinks pass edits this same instance.
            if (hd == null) {
                hd = dl.loadDocument(oldNode.getParent(), hto
                        .getIntTitle(), hto.getFullTitle());
                hd = dl.initDoc(hd);
                hto.setHTMLDocument(hd);
            }
            // Get the leading relative path
            if (!newParent.isRoot()) {
                // Example: with newParent at root→A→B, the path length is 3, the prefix is "../"
                // and relPath becomes "../../". A parent directly under the root gives just "../".
                relPath = getRelPathPrefix(newParent, "..") + "../";
            }

            // Add the subtrees, if some exist
            for (int i = 0; i < depth; i++)
                relPath += "../";

            // Search for links and add relPath-prefix infront of all links
            HTMLDocument.Iterator hdi = hd.getIterator(HTML.Tag.A);
            while (hdi.isValid()) {
                SimpleAttributeSet set = new SimpleAttributeSet(hdi
                        .getAttributes());
                // A named anchor has no href and stays as it is.
                if (set.getAttribute(HTML.Attribute.HREF) == null) {
                    hdi.next();
                    continue;
                }
                String attr = set.getAttribute(HTML.Attribute.HREF).toString();
                // Everything up to and including the last "../" is dropped and the new prefix is
                // put in front. With relPath "../", the link "../../a/p.htm" becomes "../a/p.htm".
                // A link without "../" only gets the prefix.
                int pos = attr.lastIndexOf("../");
                String newLink;
                if (pos < 0) {
                    newLink = relPath + attr;
                } else {
                    newLink = relPath + attr.substring(pos + 3);
                }

                // Offsets and text are read before setOuterHTML replaces the element.
                int start = hdi.getStartOffset();
                int len = hdi.getEndOffset() - start;

                Element e = hd.getCharacterElement(start);
                String eText = hd.getText(start, len);

                // The new anchor carries only href, so other attributes of the old anchor are not
                // written into the new markup.
                hd.setOuterHTML(e, "<a href='" + newLink + "'>" + eText
                        + "</a>");

                // The font family found on the old element is applied again over the same range.
                // The copy drops the A attribute so that the old anchor, with its old href, is not
                // merged back in; false merges instead of replacing.
                AttributeSet familySet = findAttributeSet(e,
                        StyleConstants.CharacterConstants.Family);
                if (familySet != null) {
                    SimpleAttributeSet familyCopy = new SimpleAttributeSet(familySet);
                    familyCopy.removeAttribute(HTML.Tag.A);
                    hd.setCharacterAttributes(start, len, familyCopy, false);
                }
                hdi.next();
            }

            // Replace image sources and stylesheet links relative to the
            // new position

            if (!newParent.isRoot()) {
                dummyPath = getRelPathPrefix(newParent, "x") + "x/";
                for (int i = 0; i < depth; i++)
                    dummyPath += "x/";
            }

            ElementIterator eli = new ElementIterator(hd);
            Element e = null;
            while ((e = eli.next()) != null) {
                String eName = e.getName();
                if (eName.equalsIgnoreCase("img")) {
                    SimpleAttributeSet set = new SimpleAttributeSet(e
                            .getAttributes());
                    String attr = set.getAttribute(HTML.Attribute.SRC)
                            .toString();
                    int pos = attr.lastIndexOf("../");
                    if (pos > -1) {
                        attr = attr.substring(pos + 3);
                    }

                    String newLink = relPath + attr;
                    set.removeAttribute(HTML.Attribute.SRC);
                    set.addAttribute(HTML.Attribute.SRC, newLink);
                    // replace=true swaps the image's whole attribute set for the copy holding the
                    // new src.
                    hd.setCharacterAttributes(e.getStartOffset(), e
                            .getEndOffset()
                            - e.getStartOffset(), set, true);
                }
                // replace <link> elements (stylesheet)
                else if (eName.equalsIgnoreCase(HTML.Tag.LINK.toString())) {
                    SimpleAttributeSet set = new SimpleAttributeSet(e
                            .getAttributes());
                    Object type = set.getAttribute(HTML.Attribute.TYPE);
                    Object href = set.getAttribute(HTML.Attribute.HREF);
                    Object rel = set.getAttribute(HTML.Attribute.REL);
                    String attr = href.toString();
                    int pos = attr.lastIndexOf("../");
                    String newLink;
                    if (pos < 0) {
                        newLink = relPath + attr;
                    } else {
                        newLink = relPath + attr.substring(pos + 3);
                    }
                    // The link element is rebuilt from rel, type and the new href only.
                    String styleRef = "  <link rel=\"" + rel.toString()
                            + "\" type=\"" + type.toString() + "\" href=\""
                            + newLink + "\">";
                    hd.setOuterHTML(e, styleRef);
                }
            }

            // The base URL is the directory given by oldNode's current parent path under loadPath,
            // converted by JavaHelpWriter with the platform separator.
            String nodePath = new JavaHelpWriter().convertTreePath(
                    new TreePath(((HelpTreeNode) (oldNode.getParent())).getPath())
                            .toString(), File.separatorChar, true);
            URL url = new File(loadPath + File.separator + nodePath).toURI().toURL();
            hd.setBase(url);

            // And finally process all children
            Enumeration theChildren = oldNode.children();
            while (theChildren.hasMoreElements()) {
                HelpTreeNode child = (HelpTreeNode) (theChildren.nextElement());
                // Each child is handled against the same newParent with depth+1, so its prefix
                // gains one "../" per subtree level.
                replaceAllThisLinks(child, newParent, depth + 1);
            }
        } catch (Exception ee) {
            // Any failure ends work on this node and its remaining children, and the stack trace
            // is printed.
            ee.printStackTrace();
        }
    }

    /**
     * Rewrites the image sources of a document: external images ("../")
     * get an empty source, internal ones keep only their file name.
     * A base element is inserted before each image.
     */
    public void replaceExternalImageLinks(HelpTreeNode node, MyDocument hd,
            File srcFile) {
        String relPath = "";
        String dummyPath = "";
        String fullSrcFileName = "";
        String fullDestFileName = "";
        // The level of the node sets how many extra "x/" segments are added to the base path
        // below.
        int depth = node.getLevel();

        try {
            if (!node.isRoot()) {
                // Example: for a node at level 2 (path length 3) the prefix is "x/", plus "x/" and
                // two more for the depth, giving "x/x/x/x/".
                dummyPath = getRelPathPrefix(node, "x") + "x/";
                for (int i = 0; i < depth; i++)
                    dummyPath += "x/";
            }
            ElementIterator eli = new ElementIterator(hd);
            Element e = null;
            while ((e = eli.next()) != null) {
                if (e.getName().equalsIgnoreCase("img")) {
                    SimpleAttributeSet set = new SimpleAttributeSet(e
                            .getAttributes());

                    String attr = set.getAttribute(HTML.Attribute.SRC)
                            .toString();
                    int pos = attr.lastIndexOf("../");
                    FileUtil fileUtil = new FileUtil();
                    String newLink;
                    // A source containing "../" counts as external and its src becomes empty.
                    if (pos > -1) {
                        // external graphic file
                        fullSrcFileName = fileUtil.resolveRelativePath(new File(
                                srcFile.getParent()).toURL().toString(), attr);
                        fullDestFileName = new File(loadPath).toURL().toString()
                                + "/images/"
                                + new File(fullSrcFileName).getName();
                        newLink = "";
                    } else {
                        // relPath stays empty here, so "img/pic.gif" becomes "pic.gif".
                        pos = attr.lastIndexOf("/");
                        if (pos < 0) {
                            newLink = relPath + attr;
                        } else {
                            newLink = relPath
                                    + attr.substring(pos + 1, attr.length());
                        }
                    }
                    set.removeAttribute(HTML.Attribute.SRC);
                    set.addAttribute(HTML.Attribute.SRC, newLink);

                    hd.setCharacterAttributes(e.getStartOffset(), e
                            .getEndOffset()
                            - e.getStartOffset(), set, true);

                    // Turns loadPath into a file URL string for the base element.
                    String htmlStr = "file:" + loadPath;
                    htmlStr = new URL(htmlStr).toString();

                    if (dummyPath.length() > 0) {
                        htmlStr = "<base href=\"" + htmlStr + "/" + dummyPath
                                + "\">";
                    } else {
                        htmlStr = "<base href=\"" + htmlStr + "/\">";
                    }
                    // A base element is inserted before each image, and the new attributes are
                    // applied again over the image's range afterwards.
                    hd.insertBeforeStart(e, htmlStr);
                    hd.setCharacterAttributes(e.getStartOffset(), e
                            .getEndOffset()
                            - e.getStartOffset(), set, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * and then search all to node linking to this node and replace those
     * references with this node's new position
     */
    @SuppressWarnings("unchecked")
    public void replaceAllToLinks(HelpTreeNode oldNode, HelpTreeNode newParent) {
        HelpTreeObject hto = (HelpTreeObject) (oldNode.getUserObject());
        String nodeTitle = hto.toString();

        // dropPart is the old parent's path joined with '/'; the old link is this prefix plus the
        // node title and ".htm".
        String dropPart = new JavaHelpWriter().convertTreePath(
                new TreePath(((HelpTreeNode) (oldNode.getParent())).getPath())
                        .toString(), '/', true);

        String oldLinkString = dropPart + nodeTitle + ".htm";
        String newLinkString = new JavaHelpWriter().convertTreePath(
                new TreePath(newParent.getPath()).toString(), '/', true)
                + nodeTitle + ".htm";
        // Every document in the tree is searched, starting at the root.
        replaceLinks(root, oldLinkString, newLinkString);

        Enumeration theChildren = oldNode.children();
        while (theChildren.hasMoreElements()) {
            HelpTreeNode child = (HelpTreeNode) (theChildren.nextElement());
            // Descendants get the length of dropPart so that only the part of their old path below
            // the old parent is kept.
            replaceAllChildLinks(child, newParent, dropPart.length());
        }
    }

    /**
     * For all to-children the dropPart needs resubstitution
     */
    @SuppressWarnings("unchecked")
    private void replaceAllChildLinks(HelpTreeNode oldNode,
            HelpTreeNode newParent, int dropLen) {

        HelpTreeObject hto = (HelpTreeObject) (oldNode.getUserObject());
        String nodeTitle = hto.toString();

        String oldLinkString = new JavaHelpWriter().convertTreePath(
                new TreePath(((HelpTreeNode) (oldNode.getParent())).getPath())
                        .toString(), '/', true)
                + nodeTitle + ".htm";

        String newLinkString = new JavaHelpWriter().convertTreePath(
                new TreePath(newParent.getPath()).toString(), '/', true);
        // Example: if dropPart were "A/" (length 2) and a child's old link "A/Page/Sub.htm", the
        // remainder "Page/Sub.htm" is appended to the new parent's path. If the old link is not
        // longer than dropLen, only the new parent path is used.
        if (oldLinkString.length() > dropLen)
            newLinkString += oldLinkString.substring(dropLen);

        replaceLinks(root, oldLinkString, newLinkString);
        Enumeration theChildren = oldNode.children();
        while (theChildren.hasMoreElements()) {
            HelpTreeNode child = (HelpTreeNode) (theChildren.nextElement());
            replaceAllChildLinks(child, newParent, dropLen);
        }
    }

    /**
     * Helpfunction to recursively walk through all HelpTreeNodes
     */
    private void replaceLinks(HelpTreeNode node, String oldLink, String newLink) {

        // The root has no document of its own and is skipped, but its children are still visited.
        if (!node.isRoot()) {
            HelpTreeObject hto = (HelpTreeObject) (node.getUserObject());
            // Each document gets the new link with a prefix for its own depth, because links are
            // relative to the page that holds them.
            String relPath = getRelPathPrefix(node, "..");

            MyDocument hd = hto.getHTMLDocument();

            if (hd == null) {
                hd = dl.loadDocument(node.getParent(), hto
                        .getIntTitle(), hto.getFullTitle());
                hto.setHTMLDocument(dl.initDoc(hd));
            }

            // Replace all links
            replaceDocLinks(hd, oldLink, relPath + newLink);
        }
        Enumeration theChildren = node.children();
        while (theChildren.hasMoreElements()) {
            HelpTreeNode child = (HelpTreeNode) (theChildren.nextElement());
            replaceLinks(child, oldLink, newLink);
        }
    }

    /*
     * replaces every hyperlink of a MyDocument whose reference contains
     * oldLink with a link to newLink
     */
    @SuppressWarnings("unchecked")
    private void replaceDocLinks(MyDocument hd, String oldLink, String newLink) {

        HTMLDocument.Iterator hdi = hd.getIterator(HTML.Tag.A);
        while (hdi.isValid()) {
            SimpleAttributeSet set = new SimpleAttributeSet(hdi.getAttributes());
            // A named anchor has no href and matches no link.
            Object href = set.getAttribute(HTML.Attribute.HREF);
            String attr = href == null ? "" : href.toString();
            // A link matches if oldLink occurs anywhere in its href, not only as the whole value.
            int pos = attr.indexOf(oldLink);
            if (pos > -1) {
                int start = hdi.getStartOffset();
                int len = hdi.getEndOffset() - start;

                Element e = hd.getCharacterElement(start);
                try {
                    String eText = hd.getText(start, len);
                    hd.setOuterHTML(e, "<a href='" + newLink + "'>" + eText
                            + "</a>");

                    AttributeSet familySet = findAttributeSet(e,
                            StyleConstants.CharacterConstants.Family);
                    if (familySet != null) {
                        SimpleAttributeSet familyCopy = new SimpleAttributeSet(familySet);
                        familyCopy.removeAttribute(HTML.Tag.A);
                        hd.setCharacterAttributes(start, len, familyCopy, false);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            hdi.next();
        }
    }

    /**
     * Helpfunction that returns leading stuff of relative paths
     */

    private String getRelPathPrefix(HelpTreeNode node, String chars) {
        String relPath = "";
        // getPathToRoot returns root through node, so its length is the level plus 1. Nodes at
        // levels 0 and 1 give "", and each deeper level adds one chars+"/". Level 3 with ".."
        // gives "../../".
        int depth = node.getPathToRoot(node, 0).length;
        for (int i = 2; i < depth; i++)
            relPath += chars + "/";
        return relPath;
    }

    /**
     * Returns the first attribute set, searched from the element upwards
     * through its parents and resolve parents, that defines the given key.
     */

    private AttributeSet findAttributeSet(Element e, Object key) {
        AttributeSet attr = null;
        // The outer loop climbs parent elements until a set is found. The inner loop follows
        // resolve parents and ends at null when the key is not defined, which moves the search one
        // element up. Returns null if no element defines the key.
        for (; e != null && attr == null; e = e.getParentElement()) {
            attr = e.getAttributes();
            while (attr != null) {
                if (attr.isDefined(key))
                    break;
                else
                    attr = attr.getResolveParent();
            }
        }
        return attr;
    }

}
