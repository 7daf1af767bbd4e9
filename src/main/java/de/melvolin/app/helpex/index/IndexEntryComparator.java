package de.melvolin.app.helpex.index;

import java.util.Comparator;

/**
 * Comparator to sort index entries by title, ignoring case.
 */
public class IndexEntryComparator implements Comparator {

    //--- Start: Comparator implementation -------------------------------------

    public int compare(Object o1, Object o2) {
        IndexEntry ie1 = (IndexEntry) o1;
        IndexEntry ie2 = (IndexEntry) o2;

        // Only IndexEntry objects may be compared; any other type throws ClassCastException, and a
        // null title throws NullPointerException.
        return ie1.getTitle().compareToIgnoreCase(ie2.getTitle());
    }

    public boolean equals(Object obj) {
        throw new UnsupportedOperationException("Method equals() not yet implemented.");
    }

    //--- End: Comparator implementation ---------------------------------------

}
