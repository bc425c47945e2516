/*
 * Hash table with chained buckets that maps non-null keys to non-null values and has no removal.
 * put and get pick a bucket by masking the sign-cleared hash when the table length is a power of
 * two, and by modulo otherwise. put checks the load before each insert, and rehash grows the table
 * by relinking the existing entries. Values are never null, so a null from get means the key is
 * absent, which containsKey relies on.
 */
package unnamed;

public class ObjectHashMap {
    HashEntry[] buckets;
    private final boolean isPowerOfTwo;
    private final int maxLoadPercent;
    int size;

    public ObjectHashMap() {
        this(16, 75);
    }

    public ObjectHashMap(int initialCapacity, int maxLoadPercent) {
        if (initialCapacity <= 0) {
            throw new IllegalArgumentException();
        }
        // The requested capacity is scaled by the load percent, so the default 16 at 75 gives 21
        // buckets.
        initialCapacity = (initialCapacity * 100) / maxLoadPercent;
        int i = 1;
        while (initialCapacity > i) {
            i <<= 1;
        }
        // i ends as the smallest power of two not below the scaled capacity, so equality marks a
        // power-of-two table; 21 gives i = 32, so modulo indexing is used.
        this.isPowerOfTwo = i == initialCapacity;
        this.buckets = new HashEntry[initialCapacity];
        this.maxLoadPercent = maxLoadPercent;
    }

    public Object put(Object key, Object value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException(new StringBuffer().append("HashMap cannot accept null key [").append(key).append("] or value [").append(value).append("].").toString());
        }
        // The check uses the size before this insert: with 21 buckets at 75, size 16 gives 76, so
        // the seventeenth new key triggers a rehash.
        if ((this.size * 100) / this.buckets.length > this.maxLoadPercent) {
            rehash();
        }
        int hash = key.hashCode();
        // Clearing the sign bit keeps the modulo result non-negative for negative hash codes.
        int index = this.isPowerOfTwo ? (hash & Integer.MAX_VALUE) & (this.buckets.length - 1) : (hash & Integer.MAX_VALUE) % this.buckets.length;
        HashEntry entry = this.buckets[index];
        if (entry == null) {
            this.buckets[index] = new HashEntry(hash, key, value);
            this.size++;
            return null;
        }
        HashEntry prev = entry;
        do {
            // A key that is already present keeps its entry and the size; only the value is
            // replaced, and the old value is returned.
            if (entry.key.equals(key)) {
                Object oldValue = entry.value;
                entry.value = value;
                return oldValue;
            }
            prev = entry;
            entry = entry.next;
        } while (entry != null);
        prev.next = new HashEntry(hash, key, value);
        this.size++;
        return null;
    }

    public Object get(Object key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        int index;
        if (this.isPowerOfTwo) {
            index = (key.hashCode() & Integer.MAX_VALUE) & (this.buckets.length - 1);
        } else {
            index = (key.hashCode() & Integer.MAX_VALUE) % this.buckets.length;
        }
        HashEntry entry = this.buckets[index];
        if (entry == null) {
            return null;
        }
        do {
            if (entry.key.equals(key)) {
                return entry.value;
            }
            entry = entry.next;
        } while (entry != null);
        return null;
    }

    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    public Object[] values() {
        return valuesInto(new Object[this.size]);
    }

    /**
     * The array must hold at least size slots; values come out in bucket order, then chain order.
     */
    public Object[] valuesInto(Object[] values) {
        int i = 0;
        int j = 0;
        while (i < this.buckets.length) {
            HashEntry entry = this.buckets[i];
            while (entry != null) {
                values[j++] = entry.value;
                entry = entry.next;
            }
            i++;
        }
        return values;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(this.size * 23);
        sb.append(super.toString()).append("{\n");
        Object[] values = values();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]);
            sb.append('\n');
        }
        sb.append('}');
        return sb.toString();
    }

    private void rehash() {
        // Power-of-two tables double and stay powers of two; other tables grow to 2n - 1, so 21
        // becomes 41.
        int newSize = this.isPowerOfTwo ? this.buckets.length << 1 : (this.buckets.length << 1) - 1;
        HashEntry[] newBuckets = new HashEntry[newSize];
        int i = 0;
        while (i < this.buckets.length) {
            HashEntry entry = this.buckets[i];
            while (entry != null) {
                int index;
                if (this.isPowerOfTwo) {
                    index = (entry.hash & Integer.MAX_VALUE) & (newSize - 1);
                } else {
                    index = (entry.hash & Integer.MAX_VALUE) % newSize;
                }
                HashEntry newEntry = newBuckets[index];
                if (newEntry == null) {
                    newBuckets[index] = entry;
                } else {
                    while (newEntry.next != null) {
                        newEntry = newEntry.next;
                    }
                    newEntry.next = entry;
                }
                // The entry has been linked at the tail of its new chain, so its old next is saved
                // and cleared here; otherwise the rest of the old chain would be dragged along.
                HashEntry next = entry.next;
                entry.next = null;
                entry = next;
            }
            i++;
        }
        this.buckets = newBuckets;
    }
}
