package unnamed;

/** The owner of PathNode; nothing in the app creates either (routes are planned by the server). */
class PathFinder {
}
