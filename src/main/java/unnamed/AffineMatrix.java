/*
 * Holds six package-visible double fields with no methods; each starts at zero.
 */
package unnamed;

class AffineMatrix
{
  double scaleX;
  double skewX;
  double translateX;
  double skewY;
  double scaleY;
  double translateY;
}
