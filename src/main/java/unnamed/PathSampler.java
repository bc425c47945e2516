/*
 * Spreads a fixed number of sample points along a polyline at equal steps, keeping only runs of
 * points that fall strictly inside a bounding rectangle. The full constructor copies the points
 * and sizes the sample array. placeSamples then measures the path, may reverse its direction, and
 * walks the segments, carrying the leftover distance from one segment into the next.
 */
package unnamed;

/**
 * Evenly spaces sample points along a polyline path, for placing a label
 * along it.
 */
public class PathSampler extends LabelItem {
   public Point[] points;
   public int pointCount;
   public int spacing;
   public int gap;
   public String label;
   public int sampleCount;
   public Point[] samples;
   public Rect bounds;

   public PathSampler() {
      this.layerType = 4;
      this.textStyle = null;
      this.status = 0;
      this.points = null;
      this.pointCount = 0;
      this.spacing = 0;
      this.gap = 0;
      this.label = null;
      this.sampleCount = 0;
      this.samples = null;
      this.bounds = null;
   }

   public PathSampler(Point[] srcPoints, int count, String label, int sampleCount, int spacing, int gap,
         Rect bounds, TextStyleRecord style) {
      this.layerType = 4;
      this.textStyle = style;
      this.status = 0;
      // The points are copied into new Point objects only when there are at least two;
      // placeSamples needs that copy.
      if (count > 1) {
         this.points = new Point[count];

         for (int i = 0; i < count; i++) {
            this.points[i] = new Point();
            this.points[i].x = srcPoints[i].x;
            this.points[i].y = srcPoints[i].y;
         }
      }

      this.pointCount = count;
      this.spacing = spacing;
      // The stored gap is two more than the gap passed in; for example, 4 becomes 6.
      this.gap = gap + 2;
      // Without a label, no samples are placed, and placeSamples then succeeds trivially.
      if (label != null && sampleCount > 0) {
         this.label = label;
         this.sampleCount = sampleCount;
      } else {
         this.label = null;
         this.sampleCount = 0;
      }

      if (this.sampleCount > 0) {
         this.samples = new Point[this.sampleCount];

         for (int i = 0; i < this.sampleCount; i++) {
            this.samples[i] = new Point();
         }
      }

      this.bounds = bounds;
   }

   public boolean isInside(Point p) {
      // Strict comparisons, so a point lying on the rectangle's edge counts as outside.
      return this.bounds.x < p.x && p.x < this.bounds.x + this.bounds.width && this.bounds.y < p.y
            && p.y < this.bounds.y + this.bounds.height;
   }

   public boolean placeSamples() {
      int totalLength = 0;

      // Lengths are Manhattan distances, |dx| + |dy| per segment.
      for (int i = 0; i < this.pointCount - 1; i++) {
         totalLength += Math.abs(this.points[i + 1].x - this.points[i].x)
               + Math.abs(this.points[i + 1].y - this.points[i].y);
      }

      // The path must be at least (sampleCount + 1) * gap long; otherwise placement fails at once.
      int totalLen = totalLength - (this.sampleCount + 1) * this.gap;
      if (totalLen < 0) {
         return false;
      } else {
         // The point order is reversed when endY - startY < startX - endX. For example, a path
         // from (10,0) to (0,0) gives 0 < 10, so it is reversed.
         if (this.points[this.pointCount - 1].y - this.points[0].y < this.points[0].x - this.points[
               this.pointCount - 1].x) {
            int i = 0;

            while (i < this.pointCount / 2) {
               Point p = this.points[i];
               this.points[i] = this.points[this.pointCount - i - 1];
               this.points[this.pointCount - i - 1] = p;
               i++;
            }
         }

         int segLength = 0;
         if (this.sampleCount > 0) {
            // The step between samples is 1.5 gaps, and the first sample lands 2 gaps into the
            // path. For gap 6, the step is 9 and the offset is -12. On a 30-long segment, samples
            // fall at 12 and 21, and remaining ends at 0. The next segment then starts its first
            // sample at its own start, 30 along the path.
            segLength = this.gap * 3 / 2;
         }

         int offset = -2 * this.gap;
         int sampleIndex = 0;

         for (int i = 0; i < this.pointCount - 1; i++) {
            int segLenAbs = Math.abs(this.points[i + 1].x - this.points[i].x) + Math.abs(
                  this.points[i + 1].y - this.points[i].y);
            if (segLenAbs > 0) {
               int j = 0;
               int remaining;

               for (remaining = segLenAbs + offset; remaining > 0 && sampleIndex < this.sampleCount; remaining -= segLength) {
                  int dist = j * segLength - offset;
                  this.samples[sampleIndex].x = this.points[i].x + dist * (this.points[i + 1].x - this.points[i].x)
                        / segLenAbs;
                  this.samples[sampleIndex].y = this.points[i].y + dist * (this.points[i + 1].y - this.points[i].y)
                        / segLenAbs;
                  // A sample outside the bounds resets the count, so success needs sampleCount
                  // consecutive samples inside the bounds.
                  if (this.isInside(this.samples[sampleIndex])) {
                     sampleIndex++;
                  } else {
                     sampleIndex = 0;
                  }

                  j++;
               }

               if (sampleIndex >= this.sampleCount) {
                  break;
               }

               offset = remaining;
            }
         }

         // True only when every sample slot was filled.
         return sampleIndex < this.sampleCount ? false : true;
      }
   }
}
