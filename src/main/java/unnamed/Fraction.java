/*
 * Holds an int numerator and denominator and converts, compares and formats them. format relies on
 * isInteger and reduce, and reduce keeps dividing out small common factors unless exceedsLimit
 * says the terms are too large.
 */
package unnamed;

public class Fraction {
    private final int numerator, denominator;
    private int limit = 1000;

    public Fraction(int n, int d)
    {
        numerator = n;
        denominator = d;
    }
    public double toDouble()
    {
        return (double)numerator/(double)denominator;
    }
    public float toFloat()
    {
        return (float)numerator/(float)denominator;
    }
    public final byte toByte() 
    {
        return (byte) toDouble();
    }
    public final int toInt()
    {
        return (int) toDouble();
    }
    public final int getNumerator()
    {
        return numerator;
    }
    public Fraction reciprocal()
    {
        return new Fraction(denominator, numerator);
    }
    public boolean isInteger()
    {
        // Zero over zero also counts as an integer, so format prints it as "0", because casting
        // NaN to int gives 0.
        if(denominator == 1 || (denominator != 0 && numerator % denominator == 0) || (denominator == 0 && numerator == 0))
            return true;
        else
            return false;
    }
    public String toString()
    {
        return numerator + "/" + denominator;
    }
    public String format(boolean real)
    {
        if(denominator == 0 && numerator != 0)
            return toString();
        if(isInteger())
            return Integer.toString(toInt());
        // A fraction equal to a unit fraction, such as 2/6, is rewritten as 1/3 and formatted
        // again.
        if(numerator != 1 && denominator % numerator == 0)
        {
            int x = denominator / numerator;
            return (new Fraction(1, x)).format(real);
        }
        Fraction frac = reduce();
        if(real)
        {
            String r = Double.toString(frac.toDouble());
            // Decimal form is used only when it fits in four characters: 1/4 gives "0.25", while
            // 1/3 stays "1/3".
            if(r.length() < 5)
                return r;
        }
        return frac.toString();
    }
    private boolean exceedsLimit()
    {
        // True once the smaller term exceeds 4991; for example, 4992 gives 998.2 + 2 = 1000.2, so
        // such fractions skip reduction.
        return (Math.min(denominator, numerator) - 1) / 5.0D + 2D > limit;
    }
    public boolean equals(Object obj)
    {
        if(!(obj instanceof Fraction))
            return false;
        else
        {
            Fraction frac = (Fraction)obj;
            // Equality compares decimal values, so 1/2 equals 2/4.
            return toDouble() == frac.toDouble();
        }
    }

    public Fraction reduce()
    {
        if(exceedsLimit())
            return this;
        // Tries 2 and odd candidates, skipping multiples of 5 above 5 (15, 25, ...). Each hit
        // recurses, so 12/18 becomes 6/9 and then 2/3.
        for(int i = 2; i <= Math.min(denominator, numerator); i++)
            if((i % 2 != 0 || i <= 2) && (i % 5 != 0 || i <= 5) && denominator % i == 0 && numerator % i == 0)
                return new Fraction(numerator / i, denominator / i).reduce();

        return this;
    }

}
