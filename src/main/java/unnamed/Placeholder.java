/*
 * Empty class whose instances only pick PathNode's package-visible constructor.
 */
package unnamed;

class Placeholder {
}
