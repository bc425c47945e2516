/*
 * Builds the screen's content when it is attached: the request's progress widget if a request was
 * set, else the text centred. setText or setRequest must be called before attachDisplay to take
 * effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen shown while a request runs (its progress bar and text) or a short message is up.
 */
public class MessageScreen extends BaseScreen {
    private String text = null;
    private HttpRequest request = null;

    public void setText(String text) {
        this.text = text;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public void attachDisplay(ScreenManager screenManager) {
        super.attachDisplay(screenManager);
        Widget content;
        if (this.request != null) {
            content = this.request.getProgress();
        } else {
            TextBlock block = new TextBlock(this.text);
            block.setHorizontalAlignment(Graphics.HCENTER);
            content = block;
        }
        int height = content.getPreferredComponentSize(AppController.getTheme(), screenManager.getContentWidth(),
                screenManager.getContentHeight())[1];
        // The spacer is half the leftover height, so the content sits vertically centred. A
        // 200-pixel area with a 40-pixel widget gives 80, and a taller widget gives 0.
        screenManager.append(new Spacer(Math.max(0, (screenManager.getContentHeight() - height) / 2)));
        screenManager.append(content);
    }

    public void release() {
        this.request = null;
        super.release();
    }
}
