package unnamed;

class Triplet {
	int row;
	int col;
	int depth;
}
