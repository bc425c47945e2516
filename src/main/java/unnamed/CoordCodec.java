/*
 * Packs x and y into a 12-character hex string and back: each becomes six zero-padded hex digits,
 * y then x, and the characters are reordered through decodeOrder, which decode inverts. encode
 * subtracts 10000000 from x above it, and decode adds it back to x below 5000000.
 */
package unnamed;

/**
 * Encodes/decodes coordinates as a 12-char hex string using an index permutation.
 */
public class CoordCodec {
   private static final byte[] encodeOrder = new byte[]{4, 1, 9, 5, 3, 10, 7, 8, 11, 0, 2, 6};
   /**
    * encode reads combined[decodeOrder[i]] into position i and permute writes it back there, so
    * the two directions invert.
    */
   private static final byte[] decodeOrder = new byte[]{7, 4, 6, 8, 1, 9, 5, 3, 10, 11, 0, 2};

   public static String encode(int x, int y) {
      // Example: x = 10000005 encodes as 5, and decode restores 10000005 because 5 is below
      // 5000000.
      if (x > 10000000) {
         x -= 10000000;
      }

      char[] xArr = new char[]{'0', '0', '0', '0', '0', '0'};
      // More than six hex digits (x above 0xFFFFFF, or negative x) makes arraycopy throw
      // ArrayIndexOutOfBoundsException.
      char[] result = Integer.toHexString(x).toCharArray();
      System.arraycopy(result, 0, xArr, 0, result.length);
      if (result.length < 6) {
         int offset = 6 - result.length;

         // Right-aligns the digits with leading zeros, e.g. abc000 becomes 000abc.
         for (int i = 4; i >= 0; i--) {
            if (i - offset + 1 >= 0) {
               xArr[i + 1] = xArr[i - offset + 1];
            } else {
               xArr[i + 1] = '0';
            }

            if (i < offset) {
               xArr[i] = '0';
            }
         }
      }

      char[] yArr = new char[]{'0', '0', '0', '0', '0', '0'};
      result = Integer.toHexString(y).toCharArray();
      System.arraycopy(result, 0, yArr, 0, result.length);
      if (result.length < 6) {
         int offset = 6 - result.length;

         for (int i = 4; i >= 0; i--) {
            if (i - offset + 1 >= 0) {
               yArr[i + 1] = yArr[i - offset + 1];
            } else {
               yArr[i + 1] = '0';
            }

            if (i < offset) {
               yArr[i] = '0';
            }
         }
      }

      // y fills positions 0 to 5, x positions 6 to 11.
      char[] combined = new char[12];
      System.arraycopy(yArr, 0, combined, 0, yArr.length);
      System.arraycopy(xArr, 0, combined, 6, xArr.length);
      char[] encoded = new char[12];

      // inverse of the permutation applied when decoding
      for (int i = 0; i < 12; i++) {
         encoded[i] = combined[decodeOrder[i]];
      }

      return String.valueOf(encoded);
   }

   public static int[] decode(String code) {
      if (code.length() != 12) {
         throw new IllegalArgumentException("增强型i编码参数错误..." + code);
      } else {
         int[] coords = new int[2];
         char[] chars = code.toCharArray();
         char[] unpermuted = new char[]{'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
         permute(chars, unpermuted);
         char[] xChars = new char[6];
         char[] yChars = new char[6];
         System.arraycopy(unpermuted, 0, xChars, 0, 6);
         // The first six digits are y and go to coords[1]; coords[0] gets x, and non-hex
         // characters throw NumberFormatException.
         coords[1] = Integer.parseInt(String.valueOf(xChars), 16);
         System.arraycopy(unpermuted, 6, yChars, 0, 6);
         coords[0] = Integer.parseInt(String.valueOf(yChars), 16);
         // Any x decoded below 5000000 gains 10000000, even if it was originally that small.
         if (coords[0] < 5000000) {
            coords[0] += 10000000;
         }

         return coords;
      }
   }

   private static void permute(char[] src, char[] dest) {
      for (int i = 0; i < 12; i++) {
         dest[decodeOrder[i]] = src[i];
      }
   }
}
