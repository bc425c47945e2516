package unnamed;

public class Position {

    public Position(Owner owner) {
        this.owner = owner;
    }

    private final Owner owner;
    int xCoord;
    int yCoord;
    int zCoord;

}
