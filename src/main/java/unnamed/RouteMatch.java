package unnamed;

/** The best place of a position on a polyline: the segment, the fraction along it, the squared distance. */
class RouteMatch {
    int segmentIndex;
    float fraction;
    float distanceSquared;
}
