/*
 * Compares the built-in client version with a server version string and returns 0, 1 or 2.
 */
package unnamed;

public class VersionChecker {
   private String clientVersion = "1.1.1";
   private String serverVersion = null;

   public VersionChecker(String serverVersion) {
      this.serverVersion = serverVersion;
   }

   public byte compareVersions() {
      byte result = 0;
      Version version1 = new Version(this.clientVersion);
      Version version2 = new Version(this.serverVersion);
      // The result is 2 when the server major version is higher, or when the majors match and the
      // server minor is at least 5 higher. The result is 1 when the majors match and the server
      // minor is 1 to 4 higher. Otherwise it is 0. For example, client 1.1 against server 1.3
      // gives 1, and against 1.7 gives 2.
      if (version2.getMajor() <= version1.getMajor()
            && (version2.getMajor() != version1.getMajor() || version2.getMinor() - version1.getMinor() < 5)) {
         if (version2.getMajor() == version1.getMajor() && version2.getMinor() - version1.getMinor() < 5
               && version2.getMinor() - version1.getMinor() > 0) {
            result = 1;
         }
      } else {
         result = 2;
      }

      return result;
   }
}
