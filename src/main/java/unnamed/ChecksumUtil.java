/*
 * Stateless helpers for sensor data: two CRC-8 routines over 24 bits, parity checks, hex readings
 * unwrapped into negative values, row statistics over a 2-D double array, decimal formatting with
 * a fixed separator, image scaling, loading a resource bundle from a directory, and a one-second
 * sleep. An instance only holds a setting, that setting's hex index and an option, all fixed at
 * construction. The static methods share no state with each other or with instances.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;

public class ChecksumUtil {
   public final Setting register;
   public final String hexAddress;
   public final Option field;

   public ChecksumUtil(SensorStatusViewController controller, Setting register, Option field) {
      this.register = register;
      // Integer.toHexString gives lowercase digits with no padding, so index 26 becomes "1a" and
      // index 5 becomes "5".
      this.hexAddress = Integer.toHexString(register.index);
      this.field = field;
   }

   // CRC-8 (polynomial 0x1D, inverted result) over the upper 24 bits of the value
   public static int crc8(int value) {
      int crc = 255;
      // MIN_VALUE has only bit 31 set, so the 24 passes test bits 31 down to 8 and ignore the low
      // byte.
      int mask = Integer.MIN_VALUE;

      for(int bit = 0; bit < 24; ++bit) {
         int shifted = crc;
         int inputBit = value & mask;
         // The feedback is the register's top bit XOR the input bit; when it is set, the shifted
         // register is XORed with the polynomial.
         int feedback = crc & 128 & 255;
         if (inputBit != 0) {
            feedback = (feedback ^ 128) & 255;
         }

         shifted <<= 1;
         shifted &= 255;
         if (feedback > 0) {
            shifted = (shifted ^ 29) & 255;
         }

         crc = shifted;
         // The unsigned shift moves the single test bit right; a signed shift would copy bit 31
         // and test two bits at once.
         mask >>>= 1;
      }

      return ~crc & 0xFF;
   }

   // CRC-8 (polynomial 0x1D, inverted result) over three hex-encoded bytes; 0 for any other length
   public static int hexChecksum(String hex, int unused1, int unused2, int unused3) {
      int crc = 255;
      // Integer division lets a 7-character string pass too, and its last character is ignored.
      // Non-hex pairs throw NumberFormatException.
      if (3 != hex.length() / 2) {
         return 0;
      } else {
         // This processes a byte at a time with the same start value, polynomial and final
         // inversion, so "AABBCC" gives the same result as crc8(0xAABBCC00).
         for(int i = 0; i < 3; ++i) {
            String pair = hex.substring(0, 2);
            hex = hex.substring(2);
            crc ^= Integer.parseInt(pair, 16);

            for(int bit = 0; bit < 8; ++bit) {
               if ((crc & 128) != 0) {
                  crc = crc << 1 ^ 29;
               } else {
                  crc <<= 1;
               }

               crc &= 255;
            }
         }

         return crc ^ 255;
      }
   }

   public static ResourceBundle loadBundle(String baseName, String directory, Locale locale) throws MalformedURLException {
      if (directory.endsWith(File.separator)) {
         directory = directory + File.separator;
      }

      File dir;
      URL url = (dir = new File(directory)).toURI().toURL();
      URL[] urls = new URL[]{url};
      // A class loader rooted at the directory makes getBundle look for the bundle's files there.
      // It is closed once getBundle returns, and close failures are only printed.
      URLClassLoader loader = new URLClassLoader(urls);
      try {
         return ResourceBundle.getBundle(baseName, locale, loader);
      } finally {
         try {
            loader.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public static Image scaleImage(Image source, int width, int height) {
      BufferedImage scaled;
      // Drawing into a new image of exactly width by height stretches the source, so the aspect
      // ratio is not kept.
      Graphics2D graphics = (scaled = new BufferedImage(width, height, 1)).createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      graphics.drawImage(source, 0, 0, width, height, null);
      graphics.dispose();
      return scaled;
   }

   public static double rowMean(double[][] data, int row, int count) {
      double sum = 0.0D;

      for(int i = 0; i < count; ++i) {
         sum += data[row][i];
      }

      // With count 0 this is 0.0/0 and returns NaN.
      return sum / (double)count;
   }

   // sample standard deviation of the row up to the first NaN
   public static double rowStdDev(double[][] data, int row, int count) {
      double sum = 0.0D;

      int end;
      // The loop stops at count or at the first NaN, so later values in the row are never read.
      for(end = 0; end < count && !Double.isNaN(data[row][end]); ++end) {
      }

      int valid = end;
      double mean = rowMean(data, row, valid);

      for(int i = 0; i < valid; ++i) {
         sum += (data[row][i] - mean) * (data[row][i] - mean);
      }

      // The divisor is n-1. For example, a row 2, 4, NaN gives a mean of 3, a sum of 2 and a
      // result of sqrt(2). With one or zero valid values the result is NaN.
      return Math.sqrt(sum / (double)(valid - 1));
   }

   public static int unwrapIndex(int value, int max) {
      // The range is 2*(max+1). For example, max 127 gives 256, so 200 unwraps to -56 and 100
      // stays 100.
      int range = max + 1 << 1;
      return value > max ? value - range : value;
   }

   public static int parseHexUnwrap(String hex, int max) {
      try {
         Integer parsed = Integer.valueOf(hex, 16);
         return unwrapIndex(parsed.intValue(), max);
      } catch (NumberFormatException e) {
         e.printStackTrace();
         // A parse failure returns 0, which callers cannot tell apart from a real zero reading.
         return 0;
      }
   }

   public static long parseHexLongUnwrap(String hex, long max) {
      try {
         Long parsed = Long.valueOf(hex, 16);
         long range = max + 1L << 1;
         return parsed > max ? parsed - range : parsed;
      } catch (NumberFormatException e) {
         e.printStackTrace();
         return 0L;
      }
   }

   public static String formatDecimal(String pattern, double value) {
      DecimalFormatSymbols symbols;
      (symbols = new DecimalFormatSymbols(Locale.US)).setDecimalSeparator('.');
      DecimalFormat format;
      (format = new DecimalFormat(pattern, symbols)).setRoundingMode(RoundingMode.HALF_UP);
      return format.format(value);
   }

   public static String formatDecimalLocale(Locale locale, char separator, String pattern, double value, RoundingMode mode) {
      DecimalFormatSymbols symbols;
      (symbols = new DecimalFormatSymbols(locale)).setDecimalSeparator(separator);
      DecimalFormat format;
      (format = new DecimalFormat(pattern, symbols)).setRoundingMode(mode);
      return format.format(value);
   }

   public static double clamp(double value, double min, double max) {
      // If min exceeds max, larger values get max and smaller ones get min. NaN passes through
      // unchanged because both comparisons are false.
      if (value > max) {
         value = max;
      } else if (value < min) {
         value = min;
      }

      return value;
   }

   // 1 when the lowest bitCount bits hold an even number of ones, else 0
   public static int evenParity(int value, int bitCount, boolean unused) {
      int remaining = value;
      int ones = 0;

      // Counts the lowest bitCount bits, e.g. value 0b1011 with bitCount 4 has three ones and
      // returns 0. A bitCount of 0 or less returns 1.
      while(bitCount > 0) {
         if ((remaining & 1) == 1) {
            ++ones;
         }

         remaining >>= 1;
         --bitCount;
      }

      if ((ones & 1) == 0) {
         return 1;
      } else {
         return 0;
      }
   }

   // true when bit 0 is the even parity bit of bits 1 to 15
   public static boolean checkParityLow(int value, int unused1, boolean unused2) {
      // Clearing bit 0 leaves only bits 1 to 15 for the 16-pass count. For example, 0x0003 has one
      // data bit set, so bit 0 must be 1, and it returns true.
      int data = value & -2;
      int ones = 0;

      for(int i = 0; i < 16; ++i) {
         if ((data & 1) == 1) {
            ++ones;
         }

         data >>= 1;
      }

      if (ones % 2 != 0) {
         return (value & 1) != 0;
      } else {
         return (value & 1) != 1;
      }
   }

   // true when parityBit is the even parity bit of the low byte of value
   public static boolean checkParity(int parityBit, int value, int unused1, boolean unused2) {
      int data = value;
      int ones = 0;

      for(int i = 0; i < 8; ++i) {
         if ((data & 1) == 1) {
            ++ones;
         }

         data >>= 1;
      }

      // For an odd count any nonzero parityBit passes, and for an even count any value other than
      // 1 passes.
      if (ones % 2 != 0) {
         return parityBit != 0;
      } else {
         return parityBit != 1;
      }
   }

   // true when the sleep was interrupted
   public static boolean sleepOneSecond(int unused) {
      try {
         Thread.sleep(1000L);
         return false;
      } catch (InterruptedException e) {
         e.printStackTrace();
         return true;
      }
   }
}
