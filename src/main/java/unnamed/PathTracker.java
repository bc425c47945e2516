/*
 * Filters a stream of position samples through a ten-slot ring of TrackPoints. addSample writes
 * each sample into the current slot and fills an unknown bearing or speed (Integer.MAX_VALUE) from
 * earlier slots. It then refines the snapped position and bearing against the previous slot: near,
 * slow points copy the previous state, and other points are checked and clamped by clampToTrack
 * against a turn, speed and travel cone. predict reads back the last written slot. The scratch
 * points and tmpState are fields reused by every call, and setSettings must be called before
 * refinement or predict reads settings.
 */
package unnamed;

class PathTracker {
    TrackSettings settings;
    /**
     * Ring of ten preallocated points; currentIndex is the slot the next sample goes into, and the
     * slot before it holds the latest sample.
     */
    TrackPoint[] history;
    int currentIndex;
    private MapPoint scratchA = new MapPoint();
    private MapPoint scratchB = new MapPoint();
    MapPoint tmpPoint = new MapPoint();
    MapPoint tmpPointB = new MapPoint();
    TrackState tmpState = new TrackState();
    /**
     * Run counter for the raw-sample check in tryRefine: positive while that check keeps returning
     * true, negative while it keeps returning false.
     */
    int failCount;

    public PathTracker() {
        this.history = new TrackPoint[10];
        for (int i = 0; i < 10; i++) {
            this.history[i] = new TrackPoint();
        }
    }

    public void setSettings(TrackSettings settings) {
        this.settings = settings;
    }

    public GpsFix predict(GpsFix output) {
        // Adding 10 before the modulo makes index 0 wrap to slot 9 instead of going negative.
        TrackPoint lastTrackPoint = this.history[((this.currentIndex - 1) + 10) % 10];
        if (!lastTrackPoint.valid) {
            output.valid = 0;
        } else {
            output.x = lastTrackPoint.snappedX;
            output.y = lastTrackPoint.snappedY;
            output.bearing = lastTrackPoint.bearing;
            output.rawSpeed = lastTrackPoint.rawSpeed;
            output.speed = lastTrackPoint.speed;
            output.heading = lastTrackPoint.heading;
            output.timestamp = lastTrackPoint.timestamp;
            output.maxSpeed = this.settings.maxSpeed;
            output.valid = 1;
            output.refined = lastTrackPoint.refined;
            output.accuracy = lastTrackPoint.accuracy;
            if (lastTrackPoint.snappedX == 0 && lastTrackPoint.snappedY == 0) {
                output.stationary = 1;
            } else {
                output.stationary = 0;
            }
        }
        return output;
    }

    public int addSample(int rawX, int rawY, int headingOffset, int bearing, int speed, long timestamp, float accuracy) {
        TrackPoint currentTrackPoint = this.history[this.currentIndex];
        currentTrackPoint.rawX = rawX;
        currentTrackPoint.snappedX = rawX;
        currentTrackPoint.rawY = rawY;
        currentTrackPoint.snappedY = rawY;
        currentTrackPoint.rawBearing = bearing;
        currentTrackPoint.bearing = bearing;
        currentTrackPoint.heading = bearing;
        currentTrackPoint.rawSpeed = speed;
        currentTrackPoint.speed = speed;
        currentTrackPoint.timestamp = timestamp;
        currentTrackPoint.valid = true;
        currentTrackPoint.refined = 0;
        currentTrackPoint.accuracy = accuracy;
        TrackPoint lastTrackPoint = this.history[((this.currentIndex - 1) + 10) % 10];
        // single pass, so that break can skip the refinement
        for (int i = 0; i < 1 && lastTrackPoint.valid; i++) {
            // Refinement needs a previous point that has a position; a previous point at the
            // origin leaves the sample as given.
            if (!(lastTrackPoint.snappedX == 0 && lastTrackPoint.snappedY == 0)) {
                // A duplicate timestamp rejects the sample with -5 without advancing the slot, so
                // the next sample overwrites it.
                if (lastTrackPoint.timestamp == timestamp) {
                    return -5;
                }
                // A sample more than 300 time units after the previous one keeps its raw values,
                // with no bearing, speed or refinement work.
                if (currentTrackPoint.timestamp - lastTrackPoint.timestamp > 300) {
                    break;
                } else if (currentTrackPoint.snappedX == 0 && currentTrackPoint.snappedY == 0 && GeoMath.isNegative(extrapolate(currentTrackPoint, lastTrackPoint))) {
                    return -5;
                } else {
                    if (currentTrackPoint.bearing == Integer.MAX_VALUE) {
                        updateBearing(currentTrackPoint, lastTrackPoint);
                    }
                    if (currentTrackPoint.speed == Integer.MAX_VALUE) {
                        // Looks back from five slots to two and uses the farthest valid one, which
                        // gives a longer baseline than the previous slot alone; if none is valid
                        // the speed stays unknown.
                        for (int j = 5; j > 1; j--) {
                            TrackPoint mostBackTracePoint = this.history[((this.currentIndex - j) + 10) % 10];
                            if (mostBackTracePoint.valid) {
                                updateSpeed(currentTrackPoint, mostBackTracePoint);
                                break;
                            }
                        }
                    }
                    refinePoint(currentTrackPoint, lastTrackPoint);
                    // A refined point keeps its bearing as its heading; otherwise the heading is
                    // the direction from the previous snapped position to this one.
                    if (currentTrackPoint.refined != 0) {
                        currentTrackPoint.heading = currentTrackPoint.bearing;
                    } else {
                        this.scratchA.x = lastTrackPoint.snappedX;
                        this.scratchA.y = lastTrackPoint.snappedY;
                        this.scratchB.x = currentTrackPoint.snappedX;
                        this.scratchB.y = currentTrackPoint.snappedY;
                        currentTrackPoint.heading = GeoMath.bearing(this.scratchA, this.scratchB);
                    }
                }
            }
        }
        // The slot advances unless the sample has no position and there is no valid previous
        // point, so a lone origin sample is overwritten by the next one.
        if (currentTrackPoint.snappedX != 0 || currentTrackPoint.snappedY != 0 || lastTrackPoint.valid) {
            this.currentIndex = (this.currentIndex + 1) % 10;
        }
        return 0;
    }

    private void refinePoint(TrackPoint current, TrackPoint previous) {
        // Close, slow points are treated as standing still and copy the previous snapped state.
        if (isNear(current, previous)) {
            current.snappedX = previous.snappedX;
            current.snappedY = previous.snappedY;
            current.bearing = previous.bearing;
            current.speed = previous.speed;
            current.refined = 1;
        } else if (!tryRefine(current, previous)) {
            current.refined = 1;
        }
    }

    private boolean tryRefine(TrackPoint current, TrackPoint previous) {
        if (!previous.valid) {
            return false;
        }
        this.tmpState.trackX = current.rawX;
        this.tmpState.trackY = current.rawY;
        this.tmpState.bearing = current.rawBearing;
        this.tmpState.speed = current.rawSpeed;
        this.tmpState.timestamp = current.timestamp;
        // With bound false, clampToTrack returns at the first limit exceeded and changes nothing
        // in tmpState, so the copies below put back the same raw values.
        boolean badRaw = clampToTrack(previous.rawX, previous.rawY, previous.rawBearing, previous.rawSpeed, previous.timestamp, this.tmpState, false);
        current.rawX = this.tmpState.trackX;
        current.rawY = this.tmpState.trackY;
        current.rawBearing = this.tmpState.bearing;
        current.rawSpeed = this.tmpState.speed;
        this.tmpState.timestamp = current.timestamp;
        // Each result extends its own run and resets a run of the other sign: three true results
        // in a row, or eleven false ones, make tryRefine return true without clamping.
        if (badRaw) {
            if (this.failCount < 0) {
                this.failCount = 0;
            }
            this.failCount++;
        } else {
            if (this.failCount > 0) {
                this.failCount = 0;
            }
            this.failCount--;
        }
        if (this.failCount < 3 && this.failCount >= -10) {
            this.tmpState.trackX = current.snappedX;
            this.tmpState.trackY = current.snappedY;
            this.tmpState.bearing = current.bearing;
            this.tmpState.speed = current.speed;
            this.tmpState.timestamp = current.timestamp;
            // Here bound is true, so the snapped position, bearing and speed are clamped into the
            // allowed cone and written back to the point.
            boolean badIntermediate = clampToTrack(previous.snappedX, previous.snappedY, previous.bearing, previous.speed, previous.timestamp, this.tmpState, true);
            current.snappedX = this.tmpState.trackX;
            current.snappedY = this.tmpState.trackY;
            current.bearing = this.tmpState.bearing;
            current.speed = this.tmpState.speed;
            current.timestamp = this.tmpState.timestamp;
            // A true result leaves refined at 0, so addSample derives the heading from positions.
            if (badIntermediate) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Checks the new state in result against limits derived from the previous state, counting
     * elapsed time in intervals of 10 time units. It returns true when the check cannot be made or
     * when every limit holds. With bound false it returns false at the first limit exceeded; with
     * bound true it clamps the bearing, speed and position into range and returns
     * shouldInvalidBearing.
     */
    private boolean clampToTrack(long fromX, long fromY, long initialBearing, long initialSpeed, long initialTimestamp, TrackState result, boolean bound) {
        if (initialBearing == Integer.MAX_VALUE || result.bearing == Integer.MAX_VALUE) {
            return true;
        }
        if (initialSpeed == Integer.MAX_VALUE || result.speed == Integer.MAX_VALUE) {
            return true;
        }
        long intervalCount = (result.timestamp - initialTimestamp) / 10;
        if (intervalCount < 0) {
            return true;
        }
        boolean shouldInvalidBearing = true;
        boolean invalid = false;
        // Each interval allows a turn of 30000 thousandths, which is 30 degrees, so two intervals
        // allow 60 degrees.
        long allowedAngle = intervalCount * 30000;
        long angle = angleDifference(initialBearing, result.bearing);
        if (angle > allowedAngle) {
            // A turn of more than 90 degrees within two intervals clears shouldInvalidBearing, so
            // a bounded call then returns false.
            if (intervalCount <= 2 && angle > 90000) {
                shouldInvalidBearing = false;
            }
            invalid = true;
            if (!bound) {
                return false;
            }
            // The clamped bearing turns from the previous one by the allowed amount toward the
            // side of the new bearing, and it may fall outside the 0 to 360000 range.
            if (isWithinHalfTurn(initialBearing, result.bearing)) {
                result.bearing = (int) (initialBearing + allowedAngle);
            } else {
                result.bearing = (int) (initialBearing - allowedAngle);
            }
        }
        long deltaSpeed = result.speed - initialSpeed;
        // Speed may change by 800 per interval: going from 1000 to 3000 over two intervals exceeds
        // 1600, so it is clamped to 2600; a drop is floored at 0.
        if (deltaSpeed > 800 * intervalCount || deltaSpeed < (-800) * intervalCount) {
            invalid = true;
            if (!bound) {
                return false;
            }
            if (deltaSpeed < 0) {
                result.speed = (int) (initialSpeed - (800 * intervalCount));
                if (result.speed < 0) {
                    result.speed = 0;
                }
            } else {
                result.speed = (int) (initialSpeed + (800 * intervalCount));
            }
        }
        // rotate the offset into the frame of the previous bearing
        double rot = GeoMath.PI / 1000.0 / 180.0;
        double cos = Math.cos(initialBearing * rot);
        double sin = Math.sin(initialBearing * rot);
        long offsetX = result.trackX - fromX;
        long offsetY = result.trackY - fromY;
        // diffY measures travel along the previous bearing and diffX the sideways offset from it.
        long diffX = (long) (offsetX * cos - offsetY * sin + 0.5);
        long diffY = (long) (offsetX * sin + offsetY * cos + 0.5);
        // intervalCount is reused as a travel bound: the larger speed times 2/100 per interval,
        // with maxHeight at 1.5 times that. Speeds 1000 and 2600 over two intervals give 104 and a
        // maxHeight of 156.
        intervalCount = ((Math.max(initialSpeed, result.speed) * 2) / 100) * intervalCount;
        long maxHeight = (3 * intervalCount) / 2;
        // A negative diffY, which is a move behind the previous point, also clears
        // shouldInvalidBearing.
        if (diffY < 0 || diffY > maxHeight) {
            if (diffY < 0) {
                shouldInvalidBearing = false;
            }
            invalid = true;
            if (!bound) {
                return false;
            }
            if (diffY < 0) {
                diffY = 0;
            }
            if (diffY > maxHeight) {
                diffY = maxHeight;
            }
        }
        // This works out to half of diffY, so the allowed sideways offset grows with forward
        // distance: diffY 100 allows plus or minus 50. When maxHeight and diffY are both 0, the
        // division gives NaN, which casts to 0.
        long widthAtMax = (long) ((double) diffY / maxHeight * maxHeight / 2.0);
        if (diffX > widthAtMax || diffX < (-widthAtMax)) {
            // A sideways offset of more than five times the allowed width clears
            // shouldInvalidBearing.
            if (diffX > widthAtMax * 5 || diffX < (-widthAtMax) * 5) {
                shouldInvalidBearing = false;
            }
            invalid = true;
            if (!bound) {
                return false;
            }
            if (diffX < (-widthAtMax)) {
                diffX = -widthAtMax;
            }
            if (diffX > widthAtMax) {
                diffX = widthAtMax;
            }
        }
        // Every limit held, so nothing is written back.
        if (!invalid) {
            return true;
        }
        if (bound) {
            // Rotates the clamped offsets back by the inverse rotation and adds the previous
            // position, adding 0.5 before the int cast.
            result.trackX = (int) (diffX * cos + diffY * sin + fromX + 0.5);
            result.trackY = (int) (-diffX * sin + diffY * cos + fromY + 0.5);
        }
        return shouldInvalidBearing;
    }

    /**
     * True when currentHeading lies less than half a turn ahead of heading in increasing bearing
     * order, after currentHeading is raised by whole turns until it is no longer below heading.
     */
    private boolean isWithinHalfTurn(long heading, int currentHeading) {
        while (currentHeading < heading) {
            currentHeading += 360000;
        }
        if (currentHeading - heading < 180000) {
            return true;
        }
        return false;
    }

    // bearings are in thousandths of a degree
    private long angleDifference(long a, int b) {
        // Both bearings are brought into 0 to 359999 and the shorter way round is returned: 350000
        // and 10000 differ by 340000, so the result is 20000.
        while (a >= 360000) {
            a -= 360000;
        }
        while (a < 0) {
            a += 360000;
        }
        while (b >= 360000) {
            b -= 360000;
        }
        while (b < 0) {
            b += 360000;
        }
        long diff = a > b ? a - b : b - a;
        if (diff > 180000) {
            return 360000 - diff;
        }
        return diff;
    }

    private boolean isNear(TrackPoint current, TrackPoint previous) {
        // The points count as near when either speed is under settings.speedThreshold and both
        // axes differ by less than 20 units.
        if ((current.speed < this.settings.speedThreshold || previous.speed < this.settings.speedThreshold) && Math.abs(current.snappedX - previous.snappedX) < 20 && Math.abs(current.snappedY - previous.snappedY) < 20) {
            return true;
        }
        return false;
    }

    private void updateSpeed(TrackPoint current, TrackPoint previous) {
        if (previous.valid) {
            long delta = current.timestamp - previous.timestamp;
            // A gap over 2000 time units or a non-increasing timestamp leaves the speed unknown;
            // otherwise speed is distance times 1000 over the gap, so 50 units over 1000 gives 50.
            if (delta > 2000 || delta < 1) {
                current.speed = Integer.MAX_VALUE;
                return;
            }
            this.tmpPoint.x = current.snappedX;
            this.tmpPoint.y = current.snappedY;
            this.tmpPointB.x = previous.snappedX;
            this.tmpPointB.y = previous.snappedY;
            current.speed = (int) ((long) GeoMath.distance(this.tmpPoint, this.tmpPointB) * 1000L / delta);
            return;
        }
        current.speed = Integer.MAX_VALUE;
    }

    private void updateBearing(TrackPoint current, TrackPoint previous) {
        if (previous.valid) {
            this.scratchA.x = previous.snappedX;
            this.scratchA.y = previous.snappedY;
            this.scratchB.x = current.snappedX;
            this.scratchB.y = current.snappedY;
            current.bearing = GeoMath.bearing(this.scratchA, this.scratchB);
            return;
        }
        current.bearing = Integer.MAX_VALUE;
    }

    /**
     * Dead-reckons output's snapped position from the reference point's bearing and speed; it
     * returns -5 when the reference is invalid or either value is unknown, and 0 otherwise.
     */
    private int extrapolate(TrackPoint output, TrackPoint referencePoint) {
        if (!referencePoint.valid || referencePoint.bearing == Integer.MAX_VALUE || referencePoint.speed == Integer.MAX_VALUE) {
            return -5;
        }
        // Speed is scaled per 10 time units: speed 1000 over 100 units gives a timeDiff of 10 and
        // a distance of 100.
        double timeDiff = (output.timestamp - referencePoint.timestamp) / 10.0;
        // Subtracting from 90000 turns a bearing measured from the y axis toward x into an angle
        // from the x axis, which is why x takes the cosine and y the sine.
        double angle = (90000 - referencePoint.bearing) * GeoMath.PI / 180000.0;
        double xSpeed = referencePoint.speed / 100.0 * Math.cos(angle);
        double ySpeed = referencePoint.speed / 100.0 * Math.sin(angle);
        output.snappedX = referencePoint.snappedX + (int) (xSpeed * timeDiff);
        output.snappedY = referencePoint.snappedY + (int) (ySpeed * timeDiff);
        return 0;
    }
}
