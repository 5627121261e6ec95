/*
 * Orders File objects by length in ascending order, so a 10-byte file sorts before a 200-byte one;
 * a non-File argument throws ClassCastException.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

class FileSizeComparator implements Comparator {
    final StatsCache cache;
    FileSizeComparator(StatsCache cache) {
        this.cache = cache;
    }
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLength((File) lhs, (File) rhs);
    }
    public int compareLength(File f1, File f2) {
        return Long.valueOf(f1.length()).compareTo(f2.length());
    }
}
