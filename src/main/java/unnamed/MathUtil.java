/*
 * Provides round, asin and acos for CLDC using only floor and sqrt. asin goes through a private
 * arctangent series, and acos is pi/2 minus asin.
 */
package unnamed;

/**
 * What CLDC 1.1's Math lacks: round, asin and acos.
 */
public final class MathUtil {
    private MathUtil() {
    }

    public static long round(double a) {
        // Halves round upward: round(-2.5) is floor(-2.0) = -2.
        return (long) Math.floor(a + 0.5d);
    }

    public static double asin(double x) {
        if (x >= 1.0d) {
            return Math.PI / 2;
        }
        if (x <= -1.0d) {
            return -Math.PI / 2;
        }
        // Because ±1 and beyond are clamped above, 1 - x^2 is always positive here.
        return atan(x / Math.sqrt(1.0d - x * x));
    }

    public static double acos(double x) {
        return Math.PI / 2 - asin(x);
    }

    private static double atan(double x) {
        boolean negative = x < 0;
        if (negative) {
            x = -x;
        }
        boolean inverted = x > 1.0d;
        if (inverted) {
            x = 1.0d / x;
        }
        // atan(x) = 2 atan(x / (1 + sqrt(1 + x^2))), twice: |x| <= tan(pi/16), where the series converges fast
        x = x / (1.0d + Math.sqrt(1.0d + x * x));
        x = x / (1.0d + Math.sqrt(1.0d + x * x));
        double x2 = x * x;
        double term = x;
        double sum = x;
        for (int n = 1; n < 12; n++) {
            term *= -x2;
            sum += term / (2 * n + 1);
        }
        // Times 4 undoes the two halvings above.
        sum *= 4;
        if (inverted) {
            sum = Math.PI / 2 - sum;
        }
        return negative ? -sum : sum;
    }
}
