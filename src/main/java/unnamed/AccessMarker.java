/*
 * An empty package-private class with no members, state or behaviour.
 */
package unnamed;

class AccessMarker {
}
