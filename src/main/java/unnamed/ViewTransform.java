package unnamed;

/**
 * Converts map-coordinate points to screen pixels, accounting for the current
 * rotation, tilt, scaling bounds and view center.
 */
public class ViewTransform {
   private double scaleX = 0.0;
   private double skewY = 0.0;
   private double skewX = 0.0;
   private double scaleY = 0.0;
   private double offsetX = 0.0;
   private double offsetY = 0.0;
   private double inverseDeterminant = 0.0;
   private GeoRect srcRect;
   private GeoRect dstRect;
   private int rotation = 0;
   private int tilt = 0;
   private Point center;
   PointFilter pointFilter;

   public ViewTransform() {
      this.srcRect = new GeoRect();
      this.dstRect = new GeoRect();
      this.center = new Point();
      this.pointFilter = new PointFilter();
   }

   /**
    * Configures the ViewTransform with the source and destination bounds,
    * rotation, tilt, and center data.
    * @param srcBounds the source rectangle
    * @param dstBounds the destination rectangle the source is scaled to
    * @param center the center of the current view
    * @param rotation the rotation of the current view (possibly beyond the
    *                 bounds of [0, 360]
    * @param tilt a positive value enables the point filter
    */
   public void configure(GeoRect srcBounds, GeoRect dstBounds, Point center, int rotation, int tilt) {
      // Bounds and center are copied, so later changes to the arguments do not affect this
      // transform.
      this.srcRect.left = srcBounds.left;
      this.srcRect.top = srcBounds.top;
      this.srcRect.right = srcBounds.right;
      this.srcRect.bottom = srcBounds.bottom;
      this.dstRect.left = dstBounds.left;
      this.dstRect.top = dstBounds.top;
      this.dstRect.right = dstBounds.right;
      this.dstRect.bottom = dstBounds.bottom;
      this.rotation = rotation;
      this.tilt = tilt;
      this.center.x = center.x;
      this.center.y = center.y;

      // Rotation is normalized into [0, 360); -90 becomes 270 and 725 becomes 5.
      while (this.rotation < 0) {
         this.rotation += 360;
      }

      while (this.rotation >= 360) {
         this.rotation -= 360;
      }

      // The filter must be configured before computeMatrix, which passes the center through it
      // when tilt is positive.
      if (tilt > 0) {
         this.pointFilter.configure(this.dstRect, this.dstRect, this.rotation, this.tilt);
      }
      this.computeMatrix(this.srcRect, this.dstRect);
   }

   /**
    * Only the matrix is rebuilt here; the point filter keeps the rotation given to configure.
    */
   public void setRotation(int rotation) {
      while (rotation < 0) {
         rotation += 360;
      }

      while (rotation >= 360) {
         rotation -= 360;
      }

      this.rotation = rotation;
      this.computeMatrix(this.srcRect, this.dstRect);
   }

   /**
    * Does not rebuild the matrix or configure the filter; the new value first affects the next
    * computeMatrix or transform call.
    */
   public void setTilt(int tilt) {
      this.tilt = tilt;
   }

   public int getTilt() {
      return this.tilt;
   }

   /**
    * Row-vector convention: a point is transformed by m1 first and then m2. x' = x*scaleX +
    * y*skewX + translateX, and y' = x*skewY + y*scaleY + translateY.
    */
   AffineMatrix multiply(AffineMatrix m1, AffineMatrix m2) {
      AffineMatrix result = new AffineMatrix();
      result.skewY = m1.scaleX * m2.skewY + m1.skewY * m2.scaleY;
      result.scaleY = m1.skewX * m2.skewY + m1.scaleY * m2.scaleY;
      result.translateY = m1.translateX * m2.skewY + m1.translateY * m2.scaleY + m2.translateY;
      result.scaleX = m1.scaleX * m2.scaleX + m1.skewY * m2.skewX;
      result.skewX = m1.skewX * m2.scaleX + m1.scaleY * m2.skewX;
      result.translateX = m1.translateX * m2.scaleX + m1.translateY * m2.skewX + m2.translateX;
      return result;
   }

   /**
    * Appends a rotation by the given degrees after matrix: x' = x*cos - y*sin, y' = x*sin + y*cos.
    */
   AffineMatrix rotate(AffineMatrix matrix, int rotation) {
      AffineMatrix result = new AffineMatrix();
      double t = Math.cos((double)rotation * 3.141592653589793 / 180.0);
      double m = Math.sin((double)rotation * 3.141592653589793 / 180.0);
      double ta = matrix.scaleX * m + matrix.skewY * t;
      double sy = matrix.skewX * m + matrix.scaleY * t;
      double dy = matrix.translateX * m + matrix.translateY * t;
      double sx = matrix.scaleX * t - matrix.skewY * m;
      double kx = matrix.skewX * t - matrix.scaleY * m;
      double dx = matrix.translateX * t - matrix.translateY * m;
      result.skewY = ta;
      result.scaleY = sy;
      result.translateY = dy;
      result.scaleX = sx;
      result.skewX = kx;
      result.translateX = dx;
      return result;
   }

   boolean computeMatrix(GeoRect srcRect, GeoRect dstRect) {
      double sx;
      // A zero-width or zero-height source gives scale 0 instead of a division by zero.
      if (srcRect.right - srcRect.left == 0) {
         sx = 0.0;
      } else {
         sx = (double)(dstRect.right - dstRect.left) / (double)(srcRect.right - srcRect.left);
      }

      double sy;
      if (srcRect.bottom - srcRect.top == 0) {
         sy = 0.0;
      } else {
         sy = (double)(dstRect.bottom - dstRect.top) / (double)(srcRect.bottom - srcRect.top);
      }

      AffineMatrix m1 = new AffineMatrix();
      AffineMatrix m2 = new AffineMatrix();
      AffineMatrix m3 = new AffineMatrix();
      m1.scaleX = 1.0;
      m1.skewY = 0.0;
      m1.skewX = 0.0;
      m1.scaleY = 1.0;
      // Integer division truncates before the conversion; left 1 and right 4 give -5/2 = -2.
      m1.translateX = (double)(-(srcRect.left + srcRect.right) / 2);
      m1.translateY = (double)(-(srcRect.top + srcRect.bottom) / 2);
      m2.scaleX = sx;
      m2.skewY = 0.0;
      m2.skewX = 0.0;
      m2.scaleY = sy;
      m2.translateX = 0.0;
      m2.translateY = 0.0;
      m3.scaleX = 1.0;
      m3.skewY = 0.0;
      m3.skewX = 0.0;
      m3.scaleY = 1.0;
      m3.translateX = (double)this.center.x;
      m3.translateY = (double)this.center.y;
      // Steps: move the source center to the origin, scale to destination size, move to the view
      // center. Then shift back by the view center, rotate about it, and move to the filtered or
      // plain center.
      AffineMatrix c = this.multiply(m1, m2);
      c = this.multiply(c, m3);
      double pivotX = (double)this.center.x;
      double pivotY = (double)this.center.y;
      AffineMatrix rs1 = new AffineMatrix();
      AffineMatrix rs2 = new AffineMatrix();
      rs1.scaleX = 1.0;
      rs1.skewY = 0.0;
      rs1.skewX = 0.0;
      rs1.scaleY = 1.0;
      rs1.translateX = -pivotX;
      rs1.translateY = -pivotY;
      rs2.scaleX = 1.0;
      rs2.skewY = 0.0;
      rs2.skewX = 0.0;
      rs2.scaleY = 1.0;
      if (this.tilt > 0) {
         Point p = new Point(this.center.x, this.center.y);
         this.pointFilter.filter(p, p);
         rs2.translateX = (double)p.x;
         rs2.translateY = (double)p.y;
      } else {
         rs2.translateX = (double)this.center.x;
         rs2.translateY = (double)this.center.y;
      }

      c = this.multiply(c, rs1);
      c = this.rotate(c, this.rotation);
      c = this.multiply(c, rs2);
      this.scaleX = c.scaleX;
      this.skewY = c.skewY;
      this.skewX = c.skewX;
      this.scaleY = c.scaleY;
      this.offsetX = c.translateX;
      this.offsetY = c.translateY;
      // Cached so screenToMap can invert the 2x2 part without recomputing it.
      this.inverseDeterminant = 1.0 / (c.scaleX * c.scaleY - c.skewY * c.skewX);
      return true;
   }

   /**
    * Inverse of mapToScreen. Results are truncated to int, so a round trip can be off by one unit.
    */
   boolean screenToMap(Point s, Point m) {
      double rx = ((double)s.x - this.offsetX) * this.inverseDeterminant;
      double ry = ((double)s.y - this.offsetY) * this.inverseDeterminant;
      m.x = (int)(rx * this.scaleY - ry * this.skewX);
      m.y = (int)(ry * this.scaleX - rx * this.skewY);
      return true;
   }

   boolean mapToScreen(Point m, Point s) {
      int mx = m.x;
      int my = m.y;
      s.x = (int)((double)mx * this.scaleX + (double)my * this.skewX + this.offsetX);
      s.y = (int)((double)mx * this.skewY + (double)my * this.scaleY + this.offsetY);
      return true;
   }

   /**
    * Transforms coordinates from the screen scale into the map scale.
    * @param in the parameter to be transformed
    * @param out the return value
    */
   public void transformPoint(Point in, MapPoint out) {
      // in is overwritten: first filtered, then converted to map coordinates in place.
      if (this.tilt > 0) {
         this.pointFilter.filter(in, in);
      }

      this.screenToMap(in, in);
      out.x = in.x;
      out.y = in.y;
   }

   /**
    * Transforms coordinates from the map scale into the screen scale.
    * @param points the coordinates to be transformed
    * @param count the number of points within &quot;points&quot; to transform
    * @param out the return parameter within which the transformed points will
    *            be put
    */
   public void transformPoints(MapPoint[] points, int count, Point[] out) {
      MapPoint mpt = null;
      Point spt = new Point();

      // count must not exceed either array's length. Entries of out must be non-null and are
      // written in place, with the matrix applied before unfilter.
      for (int pass = 0; pass < count; pass++) {
         mpt = points[pass];
         spt.x = mpt.x;
         spt.y = mpt.y;
         this.mapToScreen(spt, out[pass]);
         if (this.tilt > 0) {
            this.pointFilter.unfilter(out[pass], out[pass]);
         }
      }

      mpt = null;
   }

   /**
    * Transforms a single point from the transform's map scale into its screen
    * scale.
    * @param point the point to be transformed from map scale into the screen
    *              scale
    * @param out the return parameter where the transformed point is put
    */
   public void transformIntoPoint(MapPoint point, Point out) {
      MapPoint mpt = null;
      Point spt = new Point();
      mpt = point;
      spt.x = mpt.x;
      spt.y = mpt.y;
      this.mapToScreen(spt, out);
      if (this.tilt > 0) {
         this.pointFilter.unfilter(out, out);
      }

      mpt = null;
   }

   /**
    * Transforms a single point from the transform's map scale into its screen
    * scale, without the point filter.
    * @param point the point to be transformed from map scale into the screen
    *              scale
    * @param out the return parameter where the transformed point is put
    */
   public void transformCopy(MapPoint point, Point out) {
      MapPoint mpt = null;
      Point spt = new Point();
      mpt = point;
      spt.x = mpt.x;
      spt.y = mpt.y;
      this.mapToScreen(spt, out);
      mpt = null;
   }

   /**
    * Applies the point filter's reverse mapping to a screen point when tilt is
    * enabled.
    * @param point the point to be translated
    */
   public void filterPoint(Point point) {
      if (this.tilt > 0) {
         this.pointFilter.unfilter(point, point);
      }
   }
}
