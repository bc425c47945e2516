/*
 * Empty abstract base type; it declares no fields or methods of its own.
 */
package unnamed;

public abstract class BaseRecord {

}
