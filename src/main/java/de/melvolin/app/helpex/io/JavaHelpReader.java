/*
 * Rebuilds a help project from JavaHelp files: read parses the helpset first to learn the map,
 * index and TOC file names, then the map to fill tempMap and indexMap, then the index to collect
 * entries, and last the TOC, whose items become HelpTreeNodes inserted into the tree model. The
 * order is required, because each later file needs tables filled by earlier ones. Parsing is a
 * hand-written scanner: processData looks for '<' and '>' in each line, keeping inTag, inContent
 * and the tag buffer across lines, and hands each finished tag to the handler for the current
 * part.
 */
package de.melvolin.app.helpex.io;

import de.melvolin.app.helpex.index.IndexEntry;
import de.melvolin.app.helpex.index.IndexEntryComparator;
import de.melvolin.app.helpex.index.IndexTargetSorter;
import de.melvolin.app.helpex.tree.HelpTreeModel;
import de.melvolin.app.helpex.tree.HelpTreeNode;
import de.melvolin.app.helpex.tree.HelpTreeObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * Utility class to parse JavaHelp files <b>HelpSet</b>, <b>Map</b>, <b>Index</b>, and <b>TOC</b>.
 * During the read the help tree is populated and an internal <i>tempMap</i> table is
 * filled for later findings of topics by their map targets.
 * Indeces in a tree are not directly visible.
 * These can be only by consideration of the <tt>Index</tt> part of the <tt>HelpSet</tt>.
 *
 * @see HelpTreeObject
 */

public class JavaHelpReader {

    /* Map, used to match maps target name to its url */
    private Hashtable tempMap = new Hashtable();

    /* vector containing entries from the index file to check if index entry exists */
    private Vector allIndexEntries = new Vector();

    /* mapping of map url (without extension) to map target */
    private Hashtable indexMap = new Hashtable();

    /**
     * Set by read; its model must be a HelpTreeModel, since addToNode casts it to insert nodes.
     */
    private JTree tree;

    /**
     * Current parent for new TOC nodes; starts at the root and moves down and up with nested TOC
     * items.
     */
    private TreeNode node;
    private Stack openItems = new Stack();
    /**
     * Scanner state kept across lines, so a tag or a text run may span several lines.
     */
    private boolean inTag = false;
    private boolean inContent = false;

    private boolean inView = false;
    private String viewName = "";
    private String homeId = "";
    private boolean inMaps = false;
    private String viewData = "";

    /**
     * Text between '<' and '>'. After a helpset tag it is kept, so processHSContent still knows
     * which element the following text belongs to.
     */
    private String tag = "";
    private String tagContent = "";

    private String dir = null;
    private String helpSet = null;

    private String prjTitle = null;

    private String tocFileName = null;
    private String mapFileName = null;
    private String indexFileName = null;

    /**
     * Highest number found after "topic" in map URLs.
     */
    private int lastIndexUsed = 0;
    /**
     * Starts at -1 so getNextMapTargetNo returns 0 when no TOC target carried a number.
     */
    private int lastMapTargetNo = -1;

    /* save last entry which is index title */
    private String curHeader = "";

    /**
     * The same comparator sorts allIndexEntries last and drives findFirst, as binary search needs
     * the list ordered by the comparator it searches with.
     */
    private IndexTargetSorter ixComparator = new IndexTargetSorter();


    /**
     * Keys are lowercase and matched against a lowercased tag; those ending in =" let the
     * attribute value start right after the match.
     */
    private class TagPart {
        public final static String TP_START = "<";
        public final static String TP_END = ">";
        public final static String TP_VAL_DELIM = "\"";

        public final static String TP_MAP_ID = "mapid";
        public final static String TP_TARGET = "target=\"";
        public final static String TP_MAP_URL = "url=\"";

        public final static String TP_TOC_START = "tocitem";
        public final static String TP_IMAGE = "image=\"";
        public final static String TP_TEXT = "text=\"";
        public final static String TP_TOC_END = "/tocitem";

        public final static String TP_HS_TITLE = "title";
        public final static String TP_HS_VIEW = "view";
        public final static String TP_HS_VNAME = "name";
        public final static String TP_HS_VDATA = "data";
        public final static String TP_HS_MAPS = "maps";
        public final static String TP_HS_MAPREF = "mapref";
        public final static String TP_HS_LOCATION = "location=\"";
        public final static String TP_HS_HOMEID = "homeid";

        public final static String TP_INDEX_ITEM = "indexitem";
        public final static String TP_INDEX_ITEM_END = "/indexitem";
    }


    private class JavaHelpPart {
        public final static int JH_MAP = 0;
        public final static int JH_TOC = 1;
        public final static int JH_HELPSET = 2;
        public final static int JH_INDEX = 3;

        public final static String JH_TOC_NAME = "TOC";
        public final static String JH_INDEX_NAME = "Index";
    }

    //=======================================================================

    public JavaHelpReader(String hsFilePath, String hsFileName) {
        dir = hsFilePath;
        helpSet = hsFileName;
    }

    /**
     * Reads the help files into the tree and ensures empty tables.
     *
     * @param tree the tree to populate
     */
    public void read(JTree tree) {
        this.tree = tree;
        // TOC items read later are added beneath the model's root.
        node = (TreeNode) tree.getModel().getRoot();
        tempMap.clear();
        indexMap.clear();
        allIndexEntries.clear();
        curHeader = "";

        // Helpset first, because it sets mapFileName, tocFileName and indexFileName used by the
        // next calls.
        getEntries(JavaHelpPart.JH_HELPSET, dir + File.separator + helpSet);
        getEntries(JavaHelpPart.JH_MAP, dir + File.separator + mapFileName);
        getEntries(JavaHelpPart.JH_INDEX, dir + File.separator + indexFileName);
        // Collections.sort is stable, so sorting by title and then by link leaves entries grouped
        // by link with titles ordered inside each group; links a/Zeta, b/x, a/alpha end as
        // a/alpha, a/Zeta, b/x.
        Collections.sort(allIndexEntries, new IndexEntryComparator());
        Collections.sort(allIndexEntries, ixComparator);

        // TOC last: its items look up tempMap, indexMap and the sorted index entries.
        getEntries(JavaHelpPart.JH_TOC, dir + File.separator + tocFileName);
    }

    //---------------------------------------------------------------------------------------

    public int getLastNodeSuffix() {
        return lastIndexUsed;
    }

    public int getNextMapTargetNo() {
        // One past the highest map target number seen, for numbering new nodes.
        return (lastMapTargetNo + 1);
    }

    public String getPrjTitle() {
        return prjTitle;
    }

    //=======================================================================

    /**
     * Actually reads the file line by line.
     */
    private void getEntries(int part, String filePath) {
        // Any exception, such as a missing file, is printed and the rest of that file is skipped.
        try (Reader reader = new FileReader(filePath);
             BufferedReader br = new BufferedReader(reader)) {
            String buf = br.readLine();
            while (buf != null) {
                processData(part, buf, 0);
                buf = br.readLine();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles one line from start in one of three states: inside a tag, inside element text, or
     * between tags looking for '<'. For <title>My Help</title> it collects tag title, which sets
     * inContent; the text up to the next '<' gives prjTitle, and the /title tag then clears
     * inContent.
     */
    private void processData(int part, String buf, int start) {
        if (inTag) {
            int end = buf.indexOf(TagPart.TP_END, start);
            if (end > -1) {
                // Called with start just after '<', or at 0 on a tag's continuation line.
                tag += buf.substring(start, end);
                inTag = false;
                switch (part) {
                    case JavaHelpPart.JH_TOC:
                        processTocTag();
                        tag = "";
                        break;

                    case JavaHelpPart.JH_MAP:
                        processMapTag();
                        tag = "";
                        break;

                    case JavaHelpPart.JH_HELPSET:
                        processHSTag();
                        break;

                    case JavaHelpPart.JH_INDEX:
                        processIndexTag();
                        break;
                }

                // Text after '>' is scanned from end + 1 in whatever state the handler left.
                if (end < buf.length() - 1) {
                    processData(part, buf, end + 1);
                }

            } else {
                // A tag without '>' on this line continues on the next; lines are joined without a
                // separator.
                tag += buf.substring(start);
            }

        } else if  (inContent) {

            // Element text runs until the next '<', which also starts the following tag.
            int end = buf.indexOf(TagPart.TP_START, start);
            if (end > -1) {
                tagContent += buf.substring(start, end);
                processHSContent();
                tagContent = "";
                inContent = false;
                inTag = true;
                tag = "";
                processData(part, buf, end + 1);

            } else {
                tagContent += buf.substring(start);
            }

        } else {
            // Text outside tags and element text is ignored.
            start = buf.indexOf(TagPart.TP_START, start);
            if (start > -1) {
                inTag = true;
                tag = "";
                processData(part, buf, start + 1);
            }
        }
    }

    private void processHSTag() {
        // mapref is matched anywhere in the tag because it carries attributes; its location names
        // the map file.
        if (tag.toLowerCase().indexOf(TagPart.TP_HS_MAPREF) > -1) {
            mapFileName = getTagValue(tag, TagPart.TP_HS_LOCATION);

        } else if (tag.equalsIgnoreCase(TagPart.TP_HS_TITLE) ||
                tag.equalsIgnoreCase(TagPart.TP_HS_VNAME) ||
                tag.equalsIgnoreCase(TagPart.TP_HS_VDATA) ||
                tag.equalsIgnoreCase(TagPart.TP_HS_HOMEID) ) {

            // These elements hold their value as text, so the scanner switches to collecting
            // content.
            inContent = true;

        } else if (tag.equalsIgnoreCase("/" + TagPart.TP_HS_TITLE) ||
                tag.equalsIgnoreCase("/" + TagPart.TP_HS_VNAME) ||
                tag.equalsIgnoreCase("/" + TagPart.TP_HS_VDATA) ||
                tag.equalsIgnoreCase("/" + TagPart.TP_HS_HOMEID) ) {
            inContent = false;

        } else if (tag.equalsIgnoreCase(TagPart.TP_HS_VIEW)) {
            inView = true;

        } else if (tag.equalsIgnoreCase("/" + TagPart.TP_HS_VIEW)) {
            // On closing a view its collected data becomes the TOC or index file name according to
            // its name: name TOC and data HelpTOC.xml set tocFileName.
            inView = false;
            if (viewName.equalsIgnoreCase(JavaHelpPart.JH_TOC_NAME)) {
                tocFileName = viewData;
            } else if (viewName.equalsIgnoreCase(JavaHelpPart.JH_INDEX_NAME)) {
                indexFileName = viewData;
            }

        } else if (tag.equalsIgnoreCase(TagPart.TP_HS_MAPS)) {
            inMaps = true;

        } else if (tag.equalsIgnoreCase("/" + TagPart.TP_HS_MAPS)) {
            inMaps = false;
        }
    }


    /**
     * tag still holds the opening element name, because processHSTag keeps it.
     */
    private void processHSContent() {
        if (tag.equalsIgnoreCase(TagPart.TP_HS_TITLE)) {
            prjTitle = tagContent;

        } else if (tag.equalsIgnoreCase(TagPart.TP_HS_VNAME)) {
            if (inView) {
                viewName = tagContent;
            }

        } else if (tag.equalsIgnoreCase(TagPart.TP_HS_VDATA)) {
            if (inView) {
                viewData = tagContent;
            }

        } else if (tag.equalsIgnoreCase(TagPart.TP_HS_HOMEID)) {
            // The home id counts only inside the maps element.
            if (inMaps) {
                homeId = tagContent;
            }
        }
    }


    /**
     * An indexitem with a target becomes an entry; one without a target sets curHeader, and while
     * curHeader is set, entries take the header text as their title instead of their own. Any
     * closing indexitem clears the header.
     */
    private void processIndexTag() {
        String value;
        String key;

        String lTag = tag.toLowerCase();
        // The end tag is tested first because "/indexitem" also contains "indexitem".
        if (lTag.indexOf(TagPart.TP_INDEX_ITEM_END) > -1) {
            curHeader = "";

        } else if (lTag.indexOf(TagPart.TP_INDEX_ITEM) > -1) {
            key = getTagValue(tag, TagPart.TP_TARGET);
            value = getTagValue(tag, TagPart.TP_TEXT);
            if (key != null) {
                if (curHeader.length() > 0) {
                    allIndexEntries.addElement(new IndexEntry(curHeader, key));
                } else {
                    allIndexEntries.addElement(new IndexEntry(value, key));
                }

            } else {
                curHeader = value;
            }
        }
    }


    private void processTocTag() {
        TreeNode newNode = null;
        String value;
        String key;

        String lTag = tag.toLowerCase();
        // Checked first because "/tocitem" also contains "tocitem". An empty stack also moves the
        // parent up.
        if (lTag.indexOf(TagPart.TP_TOC_END) > -1) {
            // An item without a target did not move the parent down, so its end does not move it up.
            if (openItems.empty() || ((Boolean) openItems.pop()).booleanValue()) {
                node = node.getParent();
            }

        } else if (lTag.indexOf(TagPart.TP_TOC_START) > -1) {
            key = getTagValue(tag, TagPart.TP_TARGET);
            value = getTagValue(tag, TagPart.TP_TEXT);
            String imgName = getTagValue(tag, TagPart.TP_IMAGE);
            // The map number is read after the first four characters of the target, so node17
            // gives 17 and raises lastMapTargetNo to at least 17. A target such as intro, or one
            // shorter than four characters, makes parsing throw and receives the next free number.
            if (key != null) {
                int mapTargetNo;
                try {
                    mapTargetNo = Integer.parseInt(key.substring(4));
                    lastMapTargetNo = Math.max(mapTargetNo, lastMapTargetNo);

                } catch (Exception e) {
                    mapTargetNo = ++lastMapTargetNo;
                }

                // The target must exist in the map file; otherwise the NullPointerException ends
                // reading of the rest of the TOC file through getEntries' catch.
                newNode = addToNode(node, value, tempMap.get(key).toString(), mapTargetNo,
                        imgName, key);

                // A self-closing item has no children, so the parent stays where it is.
                if (!tag.endsWith("/")) {
                    node = newNode;
                }
            }
            // Each item with an end tag records whether it became the parent of the items inside.
            if (!tag.endsWith("/")) {
                openItems.push(Boolean.valueOf(key != null));
            }
        }
    }


    /**
     * Builds a HelpTreeObject from a TOC item and appends it as the last child of parentNode. The
     * image is the file name its map id points to, unless it is chapter or topic or not in
     * tempMap.
     */
    private TreeNode addToNode(TreeNode parentNode, String nodeTitle, String intTitle, int mapTargetNo,
                               String imgName, String mapId) {
        String origTitle = intTitle;
        String image = "";
        if (imgName != null && imgName.length() > 0 && tempMap.get(imgName) != null &&
                !imgName.equalsIgnoreCase("chapter") && !imgName.equalsIgnoreCase("topic")) {
            image = new File(tempMap.get(imgName).toString()).getName();
        }

        HelpTreeNode childNode = new HelpTreeNode();

        try {
            /* strip extension and path from the internal title */
            int pos = intTitle.indexOf(".");
            if (pos > -1) {
                intTitle = intTitle.substring(0, pos);
            }
            String fullIntTitle = intTitle;
            pos = intTitle.lastIndexOf("/");
            if (pos > -1) {
                intTitle = intTitle.substring(pos + 1);
            }

            HelpTreeObject hto = new HelpTreeObject(nodeTitle, intTitle, null, mapTargetNo);
            hto.setFullTitle(origTitle);
            hto.setNodeIcon(image);
            hto.setShowIntTitle(true);

            // The item whose map id equals the helpset home id is marked as the title page.
            if (mapId.equalsIgnoreCase(homeId)) {
                hto.setTitlePage(true);
            }

            /* there may be index entries pointing to this node */
            addIndexEntries(hto, fullIntTitle);

            childNode.setUserObject(hto);

            ((HelpTreeModel) tree.getModel()).insertNodeInto(childNode,
                    (HelpTreeNode) parentNode, parentNode.getChildCount());
        } catch (Exception e) {
            // On failure the node is still returned, possibly without its user object or not
            // inserted.
            e.printStackTrace();
        }

        return childNode;
    }


    /**
     * indexMap turns the page path into its map target; findFirst then locates the first entry
     * with that link, and every following entry with the same link adds its title to hto.
     */
    private void addIndexEntries(HelpTreeObject hto, String intTitle) {
        String target = (String) indexMap.get(intTitle);
        if (target != null) {
            IndexEntry ie = new IndexEntry("", target);
            int index = findFirst(allIndexEntries, ixComparator, ie);
            if (index > -1) {
                int size = allIndexEntries.size();
                ie = (IndexEntry) allIndexEntries.elementAt(index);
                String iLink = ie.getLink();
                while ( (index < size) && (iLink.equals(target)) ) {
                    hto.addIndexEntry(ie.getTitle());
                    if (++index < size) {
                        ie = (IndexEntry) allIndexEntries.elementAt(index);
                        iLink = ie.getLink();
                    }
                }
            }
        }
    }


    /**
     * Same as in java.util, but finds first (but not necessarily first added!) one.
     */
    private int findFirst(List sortedList, Comparator c, Object searchItem) {
        // binarySearch may land on any of several equal entries, so the loop steps back to the
        // first; a negative result for no match is returned as it is.
        int index = Collections.binarySearch(sortedList, searchItem, c);
        while (index > 0 && c.compare(sortedList.get(index), sortedList.get(index-1)) == 0) {
            --index;
        }
        return index;
    }


    /**
     * Each mapID with a target records target to url in tempMap and url without extension to
     * target in indexMap; target intro with url ch1/intro.htm gives intro to ch1/intro.htm and
     * ch1/intro to intro.
     */
    private void processMapTag() {
        String lTag = tag.toLowerCase();
        if (lTag.indexOf(TagPart.TP_MAP_ID) > -1) {
            String key = getTagValue(tag, TagPart.TP_TARGET);
            if (key != null) {
                String value = getTagValue(tag, TagPart.TP_MAP_URL);

                tempMap.put(key, value);
                int pos = value.indexOf(".");
                if (pos > -1) {
                    indexMap.put(value.substring(0, pos), key);
                } else {
                    indexMap.put(value, key);
                }
                getLastIndexUsed(value);
            }
        }
    }


    /**
     * Takes the digits between the last "topic" and the first dot: ch1/topic12.htm gives 12. A URL
     * that does not parse, such as one whose first dot comes earlier, is skipped.
     */
    private void getLastIndexUsed(String urlStr) {
        int indexNo;

        if (urlStr != null) {
            String lStr = urlStr.toLowerCase();
            int tPos = lStr.lastIndexOf("topic");
            if (tPos > -1) {
                int dPos = lStr.indexOf(".");
                try {
                    if (dPos > -1) {
                        indexNo = Integer.parseInt(lStr.substring(tPos + 5, dPos));
                    } else {
                        indexNo = Integer.parseInt(lStr.substring(tPos + 5));
                    }
                    lastIndexUsed = Math.max(lastIndexUsed, indexNo);
                } catch (Exception e) {
                    // try next one
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------


    private String getTagValue(String source, String tagPart) {
        // Finds tagPart case-insensitively and returns the text up to the next double quote, or
        // null when tagPart is absent. With tagPart text=" the tag tocitem text="Intro"
        // target="intro" gives Intro.
        String value = null;

        int start = source.toLowerCase().indexOf(tagPart.toLowerCase());
        if (start > -1) {
            start += tagPart.length();
            value = source.substring(start,
                    source.toLowerCase().indexOf(TagPart.TP_VAL_DELIM, start));
        }

        return value;
    }
}
