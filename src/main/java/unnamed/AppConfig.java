/*
 * Holds the application's global settings and shared runtime state as static fields of a class
 * that cannot be instantiated. The static initializer fills in server, routing, gateway, GPS and
 * tuning defaults, then derives the final request paths from basePath, so those paths are fixed
 * once the class loads. Screens, the GPS indicator and the last fix are published here for other
 * classes to read. The lock array serves as a common monitor, and the city name is read lazily
 * from Storage.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppConfig {
   public static String serverHost;
   public static String serverPort;
   public static String basePath;
   // Carrier type: 1=China Mobile WAP, 2=China Mobile Internet, 3=China Unicom WAP, 4=China Unicom Internet
   public static byte carrierType;
   public static String networkCode;
   public static byte mapStyleMode;
   public static String routeHost;
   public static String routeMappingHost;
   public static String routeMappingPort;
   /** where the GPS receiver's NMEA is read (GpsReceiver) */
   public static String gpsUrl;
   public static String gatewayHost;
   public static String gatewayPort;
   public static String routePort;
   public static String appPath;
   public static int workerCount;
   public static int timeoutMs;
   public static boolean slowKeyRepeat;
   public static int cacheSeconds;
   /**
    * Final paths like this one are built from basePath inside the static block; assigning basePath
    * later does not change them.
    */
   public static final String rhPath;
   public static final String homePath;
   public static final String bgeoQueryPath;
   public static final String busChangePath;
   public static final String geoQueryPath;
   public static final String coreXmlPath;
   public static final String splashPath;
   public static final String updatePath;
   public static int loginState;
   public static MIDlet midlet;
   public static ScreenManager uiManager;
   public static AppInitializer navigator;
   public static StyleBook currentStyleBook;
   public static Image pinImage;
   private static String cityName;
   public static String positionIcode;
   public static final String tipsPath;
   public static HomeScreen homePage;
   public static GpsIndicator gpsIndicator;
   public static BaseScreen lastScreen;
   public static GpsPosition lastFix;
   /**
    * Zero-length array used only as a shared monitor; KeyInputTask synchronizes on it while
    * delivering key events.
    */
   public static final byte[] lock;
   public static int gpsStableCount;
   public static int gpsLostCount;
   public static int maxRetries;
   public static int bufferSize;
   public static int archiveOffset;
   public static int archiveBlockSize;
   public static String livePath;
   public static int pollIntervalMs;
   public static int routeCalcType;
   public static String locationId;
   public static int requestCount;
   public static int errorCount;

   private AppConfig() {
   }

   /**
    * Maps carrierType 1 to 4 to a display name; any other value falls back to the same name as
    * type 1.
    */
   public static String getCarrierName() {
      String carrier = "中国移动WAP";
      if (carrierType == 1) {
         carrier = "中国移动WAP";
      } else if (carrierType == 2) {
         carrier = "中国移动互联网";
      } else if (carrierType == 3) {
         carrier = "中国联通WAP";
      } else if (carrierType == 4) {
         carrier = "中国联通互联网";
      }

      return carrier;
   }

   /**
    * Returns null if the bundled image cannot be read, after printing the IOException.
    */
   public static Image loadDefaultImage() {
      Image image = null;

      try {
         image = Image.createImage("/i_default.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   /**
    * Caches the first result: reads the stored "city" bytes as UTF-8, ignores a decoding failure,
    * and falls back to a built-in default when nothing usable is stored.
    */
   public static String getCityName() {
      if (cityName == null) {
         byte[] buf = Storage.getInstance().get("city");
         if (buf != null) {
            try {
               cityName = new String(buf, "utf-8");
            } catch (Exception e) {
            }
         }

         if (cityName == null) {
            cityName = "北京";
         }
      }

      return cityName;
   }

   public static void clearCityName() {
      // Forces the next getCityName call to read Storage again.
      cityName = null;
   }

   /**
    * Hours 6 through 17 give 1 and all others give 2; for example, hour 5 gives 2, 17 gives 1 and
    * 18 gives 2.
    */
   public static int getDayPeriod() {
      int hour = getCurrentHour();
      return hour > 5 && hour < 18 ? 1 : 2;
   }

   private static int getCurrentHour() {
      Calendar cal = Calendar.getInstance();
      cal.setTimeZone(TimeZone.getDefault());
      cal.setTime(new Date(System.currentTimeMillis()));
      return cal.get(Calendar.HOUR_OF_DAY);
   }

   static {
      serverHost = "app.metroline.example";
      serverPort = "80";
      basePath = "/jg";
      carrierType = (byte)2;
      networkCode = "00";
      mapStyleMode = 0;
      routeHost = "routes.metroline.example";
      routeMappingHost = "routes.metroline.example";
      routeMappingPort = "80";
      gpsUrl = "socket://localhost:2947";
      gatewayHost = "10.0.0.172";
      // the WAP gateway can be set for the device (-Deasytogo.gateway=host)
      if (System.getProperty("easytogo.gateway") != null) {
         gatewayHost = System.getProperty("easytogo.gateway");
      }
      gatewayPort = "80";
      routePort = "80";
      appPath = "/rider";
      workerCount = 4;
      timeoutMs = 30000;
      slowKeyRepeat = true;
      cacheSeconds = 300;
      rhPath = basePath + "/ls/rh";
      homePath = basePath + "/ls/home";
      bgeoQueryPath = basePath + "/bgeo/query";
      busChangePath = basePath + "/bus/change";
      geoQueryPath = basePath + "/geo/query";
      coreXmlPath = basePath + "/core.xml";
      // "240" and "320" are joined with no separator, so the path ends in /img/240320/splash.png.
      splashPath = basePath + "/img/" + "240" + "320" + "/splash.png";
      updatePath = basePath + "/update";
      loginState = 0;
      midlet = null;
      uiManager = null;
      navigator = null;
      currentStyleBook = null;
      cityName = null;
      positionIcode = null;
      tipsPath = basePath + "/tips";
      homePage = null;
      gpsIndicator = null;
      lastScreen = null;
      lastFix = null;
      lock = new byte[0];
      maxRetries = 7;
      bufferSize = 20480;
      archiveOffset = 38;
      archiveBlockSize = 20480;
      livePath = "/live.tp";
      pollIntervalMs = 60000;
      routeCalcType = 1;
      locationId = null;
      requestCount = 0;
      errorCount = 0;
   }
}
