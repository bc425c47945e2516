/*
 * A mutable holder for four long clip edges, with no methods.
 */
package unnamed;

final class ClipBounds {
   long clipLeft;
   long clipBottom;
   long clipRight;
   long clipTop;
}
