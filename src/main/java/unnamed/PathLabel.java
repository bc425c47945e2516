package unnamed;

/**
 * 路径图层类
 */
public class PathLabel extends LabelItem {
  public Point[] points;      // 路径点集合
  public int pointCount;             // 有效点数量
  public int minLength;              // 最小长度
  public int maxLength;              // 最大长度
  public String label;               // 路径标签
  public int labelLength;            // 标签长度
  public Point cursor;        // 当前游标位置
  public int totalLength;            // 总路径长度

  /**
   * 默认构造函数
   */
  public PathLabel() {
    layerType = 3;                        // 图层类型
    textStyle = null;                // 文本样式为空
    status = 0;                       // 标志位为0
    points = null;                   // 路径点为空
    cursor = null;                   // 游标为空
    pointCount = 0;                  // 点数量为0
    minLength = 0;                   // 最小长度为0
    maxLength = 0;                   // 最大长度为0
    totalLength = 0;                 // 总长度为0
  }

  /**
   * 带参数的构造函数
   * @param srcPoints 源点数组
   * @param count 点数量
   * @param minLen 最小长度
   * @param maxLen 最大长度
   * @param label 标签
   * @param labelLen 标签长度
   * @param style 文本样式
   */
  public PathLabel(Point[] srcPoints, int count, int minLen, int maxLen, 
                   String label, int labelLen, TextStyleRecord style) {
    layerType = 3;                        // 图层类型
    textStyle = style;               // 设置文本样式
    status = 0;                       // 标志位初始化
    
    // 设置标签（如果标签有效）
    if (label == null || labelLen <= 0) {
      this.label = null;
      this.labelLength = 0;
    } else {
      this.label = label;
      this.labelLength = labelLen;
    }

    // 拷贝点数据（如果点数大于1）
    if (count > 1) {
      points = new Point[count];  // 创建点数组
      for (int i = 0; i < count; i++) {
        points[i] = new Point();  // 创建新点
        // 拷贝点坐标
        points[i].x = srcPoints[i].x;
        points[i].y = srcPoints[i].y;
      }
    }

    cursor = new Point();     // 创建游标点
    pointCount = count;              // 设置点数量
    minLength = minLen;              // 设置最小长度
    maxLength = maxLen;              // 设置最大长度
    totalLength = 0;                 // 总长度初始化为0
  }

  /**
   * 移动到指定百分比位置并计算长度
   * @param percent 百分比位置
   * @return 路径长度不足时返回false
   */
  boolean pointAt(int percent) {
    // 第一次调用时计算总长度
    if (0 == totalLength) {
      // Length is the sum of Manhattan segment lengths, cached once. A path of one repeated point
      // gives 0 and is recomputed on each call.
      for (int i = 0; i < pointCount - 1; i++) {
        // 计算两点间的距离（曼哈顿距离）
        int segLen = Math.abs(points[i + 1].x - points[i].x) +
                     Math.abs(points[i + 1].y - points[i].y);
        totalLength += segLen;       // 累加总长度
      }
    }

    // 检查最小/最大长度是否有效
    if ((minLength << 3) > totalLength || (maxLength << 3) > totalLength) {
      return false;               // 长度无效返回false
    }

    // 计算目标长度（根据百分比）
    int targetLength = percent * totalLength / 100;

    // 遍历查找目标点
    int accumLength = 0;
    for (int i = 0; i < pointCount - 1; i++) {
      // 计算当前段长度
      int segLen = Math.abs(points[i + 1].x - points[i].x) +
                   Math.abs(points[i + 1].y - points[i].y);

      // Zero-length segments are skipped, so the division below never divides by zero.
      if (segLen > 0) {
        if ((accumLength += segLen) >= targetLength) {
          // 找到目标段
          targetLength = (targetLength - accumLength) + segLen;
          // 计算游标位置（线性插值）
          cursor.x = points[i].x + targetLength * (points[i + 1].x - points[i].x) / segLen;
          cursor.y = points[i].y + targetLength * (points[i + 1].y - points[i].y) / segLen;
          return true;
        }
      }
    }
    // A target past the last segment leaves cursor where it was, yet still reports true.
    return true;
  }
}
