package com.calmelor.links;

import java.util.Comparator;

/**
 * Orders URLs by their text. Null (the start entry's referrer) sorts first and equals only null.
 */
class URLComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        if (o1 == null) return (o2 == null) ? 0 : -1;
        if (o2 == null) return 1;
        return o1.toString().compareTo(o2.toString());
    }
}
