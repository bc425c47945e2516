/*
 * A single-method unit of work run through execute().
 */
package unnamed;

public interface Task {

	public void execute();
}
