/*
 * Holds mutable name, value and cache strings, tied to the ScreenModel given at construction.
 */
package unnamed;

public class PageVariable {
    public String name;
    public String value;
    public String cache;

    private final ScreenModel owner;

    public PageVariable(ScreenModel owner){
        this.owner = owner;
    }
}
