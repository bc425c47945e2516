package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A title bar with text and an indicator state.
 *
 * @see     Theme
 */
public class TitleBar {

  private GpsIndicator indicator = null;
  private String title = null;
  private int width = 0, height = 0;
  private Theme theme = null;

  /**
   * Creates a new title bar instance
   *
   * @param w width
   * @param h height
   * @param thm color theme
   * @see Theme
   */
  public TitleBar(int w, int h, Theme thm) {
    width = w;
    height = h;
    theme = thm;
    if (AppConfig.gpsIndicator == null) {
      indicator = new GpsIndicator();
      AppConfig.gpsIndicator = indicator;
    } else {
      indicator = AppConfig.gpsIndicator;
    }
  }

  /**
   * Paints the title bar contents to the given graphics.
   *
   * @param g graphics to paint to
   */
  public void paint(Graphics g) {
    paintBackground(g, 0, 0, width, height);
    g.setColor(theme.getShadowColor());
    g.drawLine(0, height - 1, width, height - 1);
    g.setFont(theme.getTitleFont());
    g.setColor(theme.getHighlightTextColor());
    int gap = (height - theme.getTitleFont().getHeight()) / 2;
    if (title != null) {
      g.drawString(title, gap, gap, Graphics.TOP | Graphics.LEFT);
    }
    indicator.paint(g, theme, AppController.getWidgetHost(), width - indicator.getPreferredComponentSize(theme, width, height)[0] - 20, 2, width, height, false);
  }

  /**
   * Paints the title bar background. Could be overridden as needed.
   *
   * @param g graphics to paint to
   * @param x x offset
   * @param y y offset
   * @param w width
   * @param h height
   */
  protected void paintBackground(Graphics g, int x, int y, int w, int h) {
    this.height = h;
    Theme.fillGradient(g, 0, 0, w, h, true, theme.getDividerColor(), theme.getTransparentColor(), 0.6);
  }

  /**
   * Sets the indicator to some value.
   *
   * @param d new indicator value
   * @see GpsIndicator
   */
  public void setIndicatorState(byte d) {
    indicator.setState(d);
  }

  /**
   * Gets the indicator value.
   *
   * @see GpsIndicator
   */
  public byte getIndicatorState() {
    return indicator.getState();
  }

  /**
   * Gets the title text.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Sets the title text.
   */
  public void setTitle(String s) {
    if (s == null) {
      indicator.setVisible(false);
    } else {
      indicator.setVisible(true);
    }
    title = s;
    if (AppController.getWidgetHost() != null) {
      AppController.getWidgetHost().invalidate(false);
    }
  }

} /* class TitleBar */
