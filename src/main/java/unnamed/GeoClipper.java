/*
 * Clips a line segment to an axis-aligned rectangle in place by moving outside endpoints onto its
 * border. clipSegment runs the Cohen–Sutherland outcode loop against a GeoRect whose y grows
 * downward (top < bottom). It returns -1 for a bad rectangle or a segment wholly beyond one edge.
 * clipSegmentToBox works on an origin-and-size Rect and rejects early with 4. It then moves each
 * outside endpoint through clipAgainstEdge, side edges first and top/bottom second. Both return 0
 * when nothing moved, and otherwise encode which endpoints moved.
 */
package unnamed;

public class GeoClipper {
	public GeoClipper() {
	}

	public static int clipSegment(GeoRect rect, MapPoint pointA, MapPoint pointB) {
		int mask = 0;
		ClipBounds s = new ClipBounds();
		s.clipLeft = rect.left;
		s.clipBottom = rect.bottom;
		s.clipRight = rect.right;
		s.clipTop = rect.top;
		PointD p = new PointD();
		p.x = pointA.x;
		p.y = pointA.y;
		PointD p1 = new PointD();
		p1.x = pointB.x;
		p1.y = pointB.y;
		PointD pi = new PointD();
		int code1 = 0;
		int code2 = 0;
		// The outcode bits are 1 left, 2 right, 4 above top and 8 below bottom; points exactly on
		// an edge count as inside.
		if (s.clipLeft < s.clipRight && s.clipBottom > s.clipTop) {
			if (p.x < s.clipLeft)
				code1 |= 1;
			else if (p.x > s.clipRight)
				code1 |= 2;
			if (p.y < s.clipTop)
				code1 |= 4;
			else if (p.y > s.clipBottom)
				code1 |= 8;
			if (p1.x < s.clipLeft)
				code2 |= 1;
			else if (p1.x > s.clipRight)
				code2 |= 2;
			if (p1.y < s.clipTop)
				code2 |= 4;
			else if (p1.y > s.clipBottom)
				code2 |= 8;
			// Each pass moves A while it is outside, then B. Example: with a rect of 0..10 both
			// ways, A(-5,5) and B(5,5), code1=1, A becomes (0,5), code1 drops to 0 and mask 1 is
			// returned.
			for (int outcode = 0; code1 > 0 || code2 > 0;) {
				if ((code1 & code2) > 0)
					return -1;
				outcode = code1 <= 0 ? code2 : code1;
				// The shared-bit test above ensures the other endpoint lies on the inner side of
				// this edge, so the divisors below are non-zero.
				if ((1 & outcode) > 0) {
					pi.x = s.clipLeft;
					pi.y = p.y + ((p1.y - p.y) * (s.clipLeft - p.x))
							/ (p1.x - p.x);
				} else if ((2 & outcode) > 0) {
					pi.x = s.clipRight;
					pi.y = p.y + ((p1.y - p.y) * (s.clipRight - p.x))
							/ (p1.x - p.x);
				} else if ((4 & outcode) > 0) {
					pi.x = p.x + ((p1.x - p.x) * (s.clipTop - p.y))
							/ (p1.y - p.y);
					pi.y = s.clipTop;
				} else if ((8 & outcode) > 0) {
					pi.x = p.x + ((p1.x - p.x) * (s.clipBottom - p.y))
							/ (p1.y - p.y);
					pi.y = s.clipBottom;
				}
				// p and p1 keep the unrounded intersection for later passes, while pointA and
				// pointB get the int cast.
				if (outcode == code1) {
					p.x = pi.x;
					p.y = pi.y;
					pointA.x = (int) pi.x;
					pointA.y = (int) pi.y;
					code1 = 0;
					if (pi.x < s.clipLeft)
						code1 |= 1;
					else if (pi.x > s.clipRight)
						code1 |= 2;
					if (pi.y < s.clipTop)
						code1 |= 4;
					else if (pi.y > s.clipBottom)
						code1 |= 8;
					mask = 1;
				} else {
					p1.x = pi.x;
					p1.y = pi.y;
					pointB.x = (int) pi.x;
					pointB.y = (int) pi.y;
					code2 = 0;
					if (pi.x < s.clipLeft)
						code2 |= 1;
					else if (pi.x > s.clipRight)
						code2 |= 2;
					if (pi.y < s.clipTop)
						code2 |= 4;
					else if (pi.y > s.clipBottom)
						code2 |= 8;
					if (mask == 1) {
						mask = 3;
						continue;
					}
					mask = 2;
				}
			}

			pi = null;
			s = null;
			p = null;
			p1 = null;
		} else {
			return -1;
		}
		return mask;

	}

	/**
	 * Returns 0 when both ends are strictly inside, 4 when the segment is rejected or collapses to
	 * one point, else bit 1 if A moved and bit 2 if B moved. For example, rect (0,0,10,10) with
	 * A(-5,5) and B(5,5) moves A to (0,5) and returns 1.
	 */
	public static int clipSegmentToBox(Rect rect, Point pointA, Point pointB) {
		// 1. 计算端点编码
		int codeA = outcodeOf(pointA.x, pointA.y, rect);
		int codeB = outcodeOf(pointB.x, pointB.y, rect);

		// 2. 若两端点都在窗口内（编码都为0），直接返回无需裁剪
		if ((codeA | codeB) == 0) {
			return 0;
		}

		// 3. 若两端点在同侧，直接返回不相交
		if ((codeA & 5) != 0 && (codeA & 5) == (codeB & 5)) {
			return 4;
		}

		if ((codeA & 10) != 0 && (codeA & 10) == (codeB & 10)) {
			return 4;
		}

		// 4. 缓存原始坐标
		int originalAx = pointA.x;
		int originalAy = pointA.y;
		int originalBx = pointB.x;
		int originalBy = pointB.y;

		int result = 0;

		// 5. 裁剪点A（如果点A在窗口外）
		if (codeA > 0) {
			if (!clipAgainstEdge(originalAx, originalAy, originalBx, originalBy, rect, pointA, codeA)) {
				return 4; // 裁剪失败
			}
			if (pointA.x == pointB.x && pointA.y == pointB.y) {
				return 4; // 裁剪后两点重合，不相交
			}
			result |= 1; // 点A被裁剪
		}

		// 6. 裁剪点B（如果点B在窗口外）
		if (codeB > 0) {
			if (!clipAgainstEdge(originalAx, originalAy, originalBx, originalBy, rect, pointB, codeB)) {
				return 4; // 裁剪失败
			}
			if (pointA.x == pointB.x && pointA.y == pointB.y) {
				return 4; // 裁剪后两点重合，不相交
			}
			result |= 2; // 点B被裁剪
		}

		return result;
	}

	/**
	 * 计算点的区域编码
	 */
	private static byte outcodeOf(int x, int y, Rect win) {
		byte code = 0;
		// Points on the border count as outside and are clipped onto that same edge.
		if (x >= win.x + win.width) code |= 1; // 超出右边界
		else if (x <= win.x) code |= 4; // 超出左边界

		if (y <= win.y) code |= 2;
		else if (y >= win.y + win.height) code |= 8;

		return code;
	}

	/**
	 * 用窗口边界裁剪端点（线段与窗口的交点）
	 *
	 * @param ax   线段起点A的x
	 * @param ay   线段起点A的y
	 * @param bx   线段终点B的x
	 * @param by   线段终点B的y
	 * @param win  裁剪窗口
	 * @param pt   待裁剪的点
	 * @param code 点的区域编码
	 * @return boolean clipped
	 */
	private static boolean clipAgainstEdge(int ax, int ay, int bx, int by, Rect win, Point pt, int code) {
		// 先处理左/右边界
		if ((code & 5) > 0) {
			if (ax == bx) {
				return false;
			}
			int edge = (code & 4) > 0 ? win.x : win.x + win.width;
			pt.y = ((edge - ax) * (by - ay)) / (bx - ax) + ay; // 线性插值求交点y
			pt.x = edge;
		}
		// 再处理y方向的边界
		byte code2 = outcodeY(pt.y, win); // 重新计算pt的y方向编码
		if ((code2 & 10) > 0) {
			if (ay == by) {
				return false;
			}
			int edge = (code2 & 8) > 0 ? win.y : win.y + win.height;
			pt.x = ((edge - ay) * (bx - ax)) / (by - ay) + ax; // 线性插值求交点x
			pt.y = edge;
		}
		return true;
	}

	/**
	 * 辅助函数：仅计算y方向的编码
	 */
	private static byte outcodeY(int y, Rect win) {
		byte code = 0;
		if (y >= win.y + win.height) code |= 2;
		else if (y <= win.y) code |= 8;
		return code;
	}
}
