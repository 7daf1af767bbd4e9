package de.melvolin.app.helpex.index;

import java.util.Comparator;

/**
 * Comparator to sort index entries by link target, ignoring case.
 */
public class IndexTargetSorter implements Comparator {

    //--- Start: Comparator implementation -------------------------------------

    public int compare(Object o1, Object o2) {
        IndexEntry ie1 = (IndexEntry) o1;
        IndexEntry ie2 = (IndexEntry) o2;

        // Ordering by link ignoring case puts all entries with the same target next to each other,
        // so a binary search can find the whole group.
        return ie1.getLink().compareToIgnoreCase(ie2.getLink());
    }

    public boolean equals(Object obj) {
        throw new UnsupportedOperationException("Method equals() not yet implemented.");
    }

    //--- End: Comparator implementation ---------------------------------------

}
