package unnamed;

/** The parts of a packed tile key: column x, row y and zoom level z. */
public class KeyParts {
    /**
     * Plain holder for one packed key; x and y belong to zoom z.
     */
    public int x;
    public int y;
    public int z;
}
