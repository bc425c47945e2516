/*
 * Plain mutable holder for three int values, open to the package.
 */
package unnamed;

class Triplet {
	int first;
	int second;
	int third;
}
