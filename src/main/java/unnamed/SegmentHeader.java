/*
 * Plain mutable holder of a segment's length, kind byte and compression flag.
 */
package unnamed;

class SegmentHeader {
	int length;
	byte kind;
	boolean compressed;
}
