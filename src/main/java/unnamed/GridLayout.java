/*
 * Lays out a grid of count cells around an icon rectangle. recalculate derives rows, columns and
 * total size from the item count and cell size, and align then places the grid's top-left corner
 * against the bounds on one of eight sides. align reads totalWidth and totalHeight, so recalculate
 * has to run first whenever the count or cell size changes.
 */
package unnamed;

public class GridLayout extends LabelItem {
  public int rowCount;
    public int colCount;
    public int cellWidth;
    public int cellHeight;
    public int itemCount;
    public int maxColumns;
    public Rect bounds;
    public BaseRecord parent ;

  public String label;
    public Point position;
    public int totalWidth;
    public int totalHeight;

    public GridLayout() {
        // layerType, record and status are inherited from LabelItem.
        layerType = 2;
        this.record = null;
        status = 1;
        bounds = new Rect();
        bounds.x=(bounds.y=(bounds.width=bounds.height=0));
        rowCount=0;
        colCount=0;
        parent=null;
        label = null;
        itemCount = 0;
        maxColumns = 8;
        position=new Point();
        position.x=0;
        position.y=0;
        totalWidth=0;
        totalHeight=0;
    }

    public GridLayout(Rect iconRect, String labelText, int count, int cellW, int cellH,BaseRecord symbolRecord, BaseRecord textRecord, int gridWidth)
    {
          this.layerType = 2;
          // The label and count are kept only as a pair; a null label or a count of zero or less
          // leaves the grid empty.
          if(labelText != null && count > 0)
          {
            this.label = labelText;
            this.itemCount = count;
          } else
          {
            this.label = null;
            this.itemCount = 0;
          }
          maxColumns = 8;
          position = new Point();
          position.x = 0;
          position.y = 0;
          totalWidth = 0;
          totalHeight = 0;
          cellWidth = cellW;
          // Each row gets two extra units of height beyond the given cell height.
          cellHeight = cellH + 2;
          // bounds shares the caller's Rect, so later changes to iconRect move the grid on the
          // next align.
          bounds = iconRect;
          rowCount = 0;
          colCount = 0;
          record = symbolRecord;
          parent = textRecord;
          status = 1;
    }

    public void recalculate()
    {
        if(itemCount <= 0)
        {
            rowCount = 0;
            colCount = 0;
            totalWidth = 0;
            totalHeight = 0;
        } else
        {
            // This local colCount shadows the field; only the final assignments below write
            // this.colCount.
            int colCount = 0;
            if (0 == maxColumns)
                maxColumns = 8;
            colCount = maxColumns;
            int itemCount = this.itemCount;
            // Between 7 and 15 items the columns are halved and rounded up: 10 items give 5
            // columns and 2 rows, while 20 items keep 8 columns and get 3 rows.
            if (itemCount > 6 && itemCount < 16)
                colCount = (itemCount + 1) / 2;
            if (0 == (itemCount % colCount))
                rowCount = itemCount / colCount;
            else
                rowCount = itemCount / colCount + 1;
            // Fewer items than columns shrink the grid to a single row of exactly that many: 3
            // items with 8 columns give 3 columns and 1 row.
            if (0 == (itemCount / colCount))
                this.colCount = itemCount;
            else
                this.colCount = colCount;
            totalWidth = cellWidth * this.colCount;
            totalHeight = cellHeight * rowCount;
        }
    }

    public void align(int alignment)
    {
        // Each case puts the grid outside the bounds. Cases 0 and 4 centre it horizontally, ending
        // at the top edge or starting at the bottom edge. Cases 2 and 6 centre it vertically
        // against the left or right edge. Cases 1, 3, 5 and 7 place it at the corners. Any other
        // value leaves position unchanged.
        switch(alignment)
        {
        case 0:
            position.x = this.bounds.x + (this.bounds.width - totalWidth) / 2;
            position.y = this.bounds.y - totalHeight;
            break;

        case 1:
            position.x = this.bounds.x - totalWidth;
            position.y = this.bounds.y - totalHeight;
            break;

        case 2:
            position.x = this.bounds.x - totalWidth;
            position.y = this.bounds.y + (this.bounds.height - totalHeight) / 2;
            break;

        case 3:
            position.x = this.bounds.x - totalWidth;
            position.y = this.bounds.y + this.bounds.height;
            break;

        case 4:
            position.x = this.bounds.x + (this.bounds.width - totalWidth) / 2;
            position.y = this.bounds.y + this.bounds.height;
            break;

        case 5:
            position.x = this.bounds.x + this.bounds.width;
            position.y = this.bounds.y + this.bounds.height;
            break;

        case 6:
            position.x = this.bounds.x + this.bounds.width;
            position.y = this.bounds.y + (this.bounds.height - totalHeight) / 2;
            break;

        case 7:
            position.x = this.bounds.x + this.bounds.width;
            position.y = this.bounds.y - totalHeight;
            break;
        default:
            break;
        }
    }

}
