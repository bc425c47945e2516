/*
 * Keeps one lazily created instance per MetadataDirectory subclass, keyed by its class in a
 * Hashtable, and also appends each new instance to a Vector so creation order is kept.
 * getDirectory checks the class, builds and stores it on first request, and returns the stored
 * instance after that.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class DirectoryRegistry
{
    private final Hashtable directories = new Hashtable();
    private final Vector directoryList = new Vector();
    static Class directoryType;
    
    public MetadataDirectory getDirectory(final Class clazz) {
        // directoryType is cached on the first call, and any class that is not assignable to
        // MetadataDirectory is rejected before instantiation.
        if (!(directoryType == null ? (directoryType = MetadataDirectory.class) : directoryType).isAssignableFrom(clazz)) {
            throw new RuntimeException("Class type passed to getDirectory must be an implementation of com.drew.metadata.Directory");
        }
        if (!this.directories.containsKey(clazz)) {
            Object value;
            try {
                // This needs an accessible no-arg constructor, and any failure is rethrown as a
                // RuntimeException naming the class.
                value = clazz.newInstance();
            }
            catch (Exception ex) {
                throw new RuntimeException("Cannot instantiate provided Directory type: " + clazz.toString());
            }
            this.directories.put(clazz, value);
            this.directoryList.addElement(value);
            return (MetadataDirectory)value;
        }
        return (MetadataDirectory)this.directories.get(clazz);
    }
    
    /**
     * Returns the live Vector itself, so callers see instances added later.
     */
    public Vector getDirectoryList() {
        return this.directoryList;
    }
    
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
