/*
 * Parses a dotted version string into integer major, minor and patch parts during construction,
 * and exposes the major and minor parts.
 */
package unnamed;

public class Version {
    final private String versionString;
    /**
     * Stays -1 when the matching part is not a valid integer.
     */
    private int major = -1;
    private int minor = -1;
    private int patch = -1;

    public Version(String version) {
        this.versionString = version;
        parse();
    }

    private void parse() {
        String[] vs = StringUtil.split(versionString, '.');
        // At least three parts are required, and any parts beyond the third are ignored.
        if (vs.length >= 3) {
            // Each part is parsed on its own, so one bad part leaves the others set.
            try{
                major = Integer.parseInt(vs[0]);
            }catch(NumberFormatException nfe){
                nfe.printStackTrace();
            }
            try{
                minor = Integer.parseInt(vs[1]);
            }catch(NumberFormatException nfe){
                nfe.printStackTrace();
            }
            try{
                patch = Integer.parseInt(vs[2]);
            }catch(NumberFormatException nfe){
                nfe.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("version error.");
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
