package unnamed;

/**
 * The perspective of the tilted (3D) view: a projective map of the flat view onto a
 * trapezoid narrowing towards the top of the screen, and back.
 */
public class PointFilter {
	private final Matrix3x3 forward = new Matrix3x3();
	private final Matrix3x3 inverse = new Matrix3x3();

	/**
	 * @param src the flat view rectangle (pixels)
	 * @param dst the screen rectangle (pixels)
	 * @param rotation the view rotation in degrees (the perspective does not depend on it)
	 * @param tilt the tilt in degrees, 1..89
	 */
	public void configure(GeoRect src, GeoRect dst, int rotation, int tilt) {
		double h = src.bottom - src.top;
		// Zero height becomes 1 so the divisions below stay finite.
		if (h == 0) {
			h = 1;
		}
		// Tilt is clamped to 1..89. Example: tilt 30 gives k 0.5, so the row h above the bottom
		// gets w = 1.5 and is drawn at two thirds width.
		double k = Math.sin(Math.min(89, Math.max(1, tilt)) * Math.PI / 180.0);
		double cx = (src.left + src.right) / 2.0;
		double yb = src.bottom;
		// x' = (x - cx) / w + cx, y' = yb - (yb - y) / w, with w = 1 + k (yb - y) / h
		Matrix3x3 m = forward;
		// With m20 = 0 the bottom row (y = yb) keeps w = 1 and is unchanged. Rows above shrink
		// towards cx.
		m.m20 = 0;
		m.m21 = -k / h;
		m.m22 = 1 + k * yb / h;
		m.m00 = 1 + cx * m.m20;
		m.m01 = cx * m.m21;
		m.m02 = -cx + cx * m.m22;
		m.m10 = 0;
		m.m11 = 1 + yb * m.m21;
		m.m12 = -yb + yb * m.m22;
		m.m10 += yb * m.m20;
		invert(m, inverse);
	}

	/**
	 * Inverse as adjugate over determinant, in row-major mNM naming.
	 */
	private static void invert(Matrix3x3 a, Matrix3x3 r) {
		double c00 = a.m11 * a.m22 - a.m12 * a.m21;
		double c01 = a.m12 * a.m20 - a.m10 * a.m22;
		double c02 = a.m10 * a.m21 - a.m11 * a.m20;
		double det = a.m00 * c00 + a.m01 * c01 + a.m02 * c02;
		r.m00 = c00 / det;
		r.m10 = c01 / det;
		r.m20 = c02 / det;
		r.m01 = (a.m02 * a.m21 - a.m01 * a.m22) / det;
		r.m11 = (a.m00 * a.m22 - a.m02 * a.m20) / det;
		r.m21 = (a.m01 * a.m20 - a.m00 * a.m21) / det;
		r.m02 = (a.m01 * a.m12 - a.m02 * a.m11) / det;
		r.m12 = (a.m02 * a.m10 - a.m00 * a.m12) / det;
		r.m22 = (a.m00 * a.m11 - a.m01 * a.m10) / det;
	}

	private static void apply(Matrix3x3 m, Point in, Point out) {
		double w = m.m20 * in.x + m.m21 * in.y + m.m22;
		// Truncates toward zero, so a round trip through filter and unfilter may shift a pixel.
		int x = (int) ((m.m00 * in.x + m.m01 * in.y + m.m02) / w);
		int y = (int) ((m.m10 * in.x + m.m11 * in.y + m.m12) / w);
		out.x = x;
		out.y = y;
	}

	/** Screen point of the tilted view to the flat view. */
	public void filter(Point in, Point out) {
		apply(inverse, in, out);
	}

	/** Flat view point to the screen point of the tilted view. */
	public void unfilter(Point in, Point out) {
		apply(forward, in, out);
	}
}
