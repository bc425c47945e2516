/*
 * Plain record of two ints, a flag, four bytes and six timestamps, tied to a privately kept
 * PathFinder.
 */
package unnamed;

class PathNode {

    private PathNode(PathFinder owner) {
        this.owner = owner;
        timestamps = new long[6];
    }

    /**
     * The tag argument is ignored; it only selects this package-visible constructor.
     */
    PathNode(PathFinder owner, Placeholder tag) {
        this(owner);
    }

    int startIndex;
    int endIndex;
    boolean reversed;
    byte level;
    byte direction;
    byte status;
    byte kind;
    long[] timestamps;
    private final PathFinder owner;

}
