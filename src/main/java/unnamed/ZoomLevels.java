/*
 * Static zoom tables with 18 levels, indexed from 0 (largest scale) to 17 (smallest). scaleTable
 * falls from 50,000,000 to 50. scaleTableScaled holds the same steps times scaleFactor and is used
 * whenever GuideState reports running. getScale maps an index to a scale, getZoomIndex maps a
 * scale back to the nearest index, and getDetailLevel gives the detail value for an index. The
 * current zoom and mode are kept as shared static state.
 */
package unnamed;

public class ZoomLevels
{
    public static int scaleTable[];
    public static int scaleTableScaled[];
    public static int detailLevels[];
    public static float scaleFactor;
    public static int zoom;
    public static int mode;

    static
    {
        // scaleFactor must be set before the scaled table is built below, because those entries
        // read it.
        scaleFactor = 1.5F;
        scaleTable = new int[18];
        scaleTable[0] = 0x2faf080;
        scaleTable[1] = 0x989680;
        scaleTable[2] = 0x4c4b40;
        scaleTable[3] = 0x2625a0;
        scaleTable[4] = 0xf4240;
        scaleTable[5] = 0x7a120;
        scaleTable[6] = 0x3d090;
        scaleTable[7] = 0x186a0;
        scaleTable[8] = 0xc350;
        scaleTable[9] = 0x61a8;
        scaleTable[10] = 0x2710;
        scaleTable[11] = 0x1388;
        scaleTable[12] = 0x9c4;
        scaleTable[13] = 1000;
        scaleTable[14] = 500;
        scaleTable[15] = 250;
        scaleTable[16] = 100;
        scaleTable[17] = 50;
        scaleTableScaled = new int[18];
        // For example, 5E7 times 1.5 gives 75,000,000, and the last entry becomes 75, so every
        // entry still fits in an int.
        scaleTableScaled[0] = (int)(5E+07F * scaleFactor);
        scaleTableScaled[1] = (int)(1E+07F * scaleFactor);
        scaleTableScaled[2] = (int)(5000000F * scaleFactor);
        scaleTableScaled[3] = (int)(2500000F * scaleFactor);
        scaleTableScaled[4] = (int)(1000000F * scaleFactor);
        scaleTableScaled[5] = (int)(500000F * scaleFactor);
        scaleTableScaled[6] = (int)(250000F * scaleFactor);
        scaleTableScaled[7] = (int)(100000F * scaleFactor);
        scaleTableScaled[8] = (int)(50000F * scaleFactor);
        scaleTableScaled[9] = (int)(25000F * scaleFactor);
        scaleTableScaled[10] = (int)(10000F * scaleFactor);
        scaleTableScaled[11] = (int)(5000F * scaleFactor);
        scaleTableScaled[12] = (int)(2500F * scaleFactor);
        scaleTableScaled[13] = (int)(1000F * scaleFactor);
        scaleTableScaled[14] = (int)(500F * scaleFactor);
        scaleTableScaled[15] = (int)(250F * scaleFactor);
        scaleTableScaled[16] = (int)(100F * scaleFactor);
        scaleTableScaled[17] = (int)(50F * scaleFactor);
        detailLevels = new int[18];
        // Detail values fall by 2 for each pair of indices as the scale shrinks, and indices 12 to
        // 17 all give 0.
        detailLevels[0] = 14;
        detailLevels[1] = 12;
        detailLevels[2] = 10;
        detailLevels[3] = 10;
        detailLevels[4] = 8;
        detailLevels[5] = 8;
        detailLevels[6] = 6;
        detailLevels[7] = 6;
        detailLevels[8] = 4;
        detailLevels[9] = 4;
        detailLevels[10] = 2;
        detailLevels[11] = 2;
        detailLevels[12] = 0;
        detailLevels[13] = 0;
        detailLevels[14] = 0;
        detailLevels[15] = 0;
        detailLevels[16] = 0;
        detailLevels[17] = 0;
    }

    public ZoomLevels()
    {
    }

    /**
     * An index above 17 falls back to the largest scale. A negative index is not checked and
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int getScale(int i)
    {
        int table[] = scaleTable;
        // getZoomIndex tests the same flag, so the two methods only stay consistent while the
        // guide state does not change between calls.
        if(GuideState.getInstance().isRunning())
        {
            table = scaleTableScaled;
        }
        if(i > 17)
        {
            return table[0];
        }
        else
        {
            return table[i];
        }
    }

    public static int getDetailLevel(int i)
    {
        // The index is not range-checked.
        return detailLevels[i];
    }

    public static int getZoomIndex(int i)
    {
        int table[] = scaleTable;
        if(GuideState.getInstance().isRunning())
        {
            table = scaleTableScaled;
        }
        // Values above the largest scale clamp to 0, and values at or below the smallest clamp to
        // 17.
        if(i > table[0])
        {
            return 0;
        }
        if(i <= table[17])
        {
            return 17;
        }
        int j;
        // The loop stops at the first j where table[j] >= i > table[j+1].
        for(j = 0; j < 17 && (i > table[j] || i <= table[j + 1]); j++) { }
        if(j == 17)
        {
            return 0;
        }
        // The method keeps the larger scale j unless i is within about 1/51 of the gap above
        // table[j+1]. With scaleTable and i=600, j=13, and 400 > 5000 fails, so the result is 13.
        // With i=505, 495 > 250 holds, so the result is 14.
        if(table[j] - i > 50 * (i - table[j + 1]))
        {
            return j + 1;
        }
        else
        {
            return j;
        }
    }

    public static int getZoom()
    {
        return zoom;
    }

    /**
     * Returns the value just stored, so a caller can assign and use it in one expression.
     */
    public static int setZoom(int i)
    {
        return zoom = i;
    }

    public static void setMode(int i)
    {
        mode = i;
    }

}
