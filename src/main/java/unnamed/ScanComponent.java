/*
 * Holds one scan component's id and its DC and AC table ids, tied to its decoder.
 */
package unnamed;

public class ScanComponent {

    public ScanComponent(ImageDecoder owner) {
        this.owner = owner;
    }

    private final ImageDecoder owner;
    int componentId;
    int dcTableId;
    int acTableId;

}
