/*
 * Bit flags naming operations on a table scan; create packs several into one int mask, and isAllow
 * tests one flag against a mask.
 */
package kd.bos.flydb.core.rel;

public enum TableScanTag {

    /**
     * Each tag owns a distinct bit, from 1 for JOIN up to 32 for OFFSET, so masks combine with OR.
     */
    JOIN(1),
    FILTER(1 << 1),
    AGGREGATE(1 << 2),
    ORDER_BY(1 << 3),
    LIMIT(1 << 4),
    OFFSET(1 << 5),
    ;

    private final int tag;

    TableScanTag(int tag) {
        this.tag = tag;
    }

    public static int create(TableScanTag... tags) {
        // No tags, or a null array, gives mask 0, which allows nothing.
        if (tags == null || tags.length == 0) {
            return 0;
        }
        // Example: create(FILTER, LIMIT) = 2 | 16 = 18; repeating a tag leaves the mask unchanged.
        int result = tags[0].tag;
        for (int i = 1; i < tags.length; i++) {
            result = tags[i].tag | result;
        }
        return result;
    }

    public static boolean isAllow(int tags, TableScanTag tag) {
        // isAllow(18, LIMIT) is 18 & 16 = 16 > 0, which is true; isAllow(18, JOIN) is 0, which is
        // false. The > 0 test works because no tag uses the sign bit.
        return (tags & tag.tag) > 0;
    }

}
