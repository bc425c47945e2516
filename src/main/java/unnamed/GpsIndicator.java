/*
 * The title-bar GPS icon, backed by a six-frame Sprite that is drawn once in code. setState picks
 * a still frame for the off and fixed states. For any other state it shows frame 4 and starts a
 * half-second Timer with FrameAdvanceTask to cycle the frames.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The GPS indicator of the title bar. State -1: GPS off (frame 0); 1: position fixed (frame 5); any other state:
 * searching, the frames 4..1 turn over (FrameAdvanceTask).
 */
public class GpsIndicator extends Widget {
    private static final int SIZE = 14;
    /**
     * A colour-key fill that is later turned fully transparent.
     */
    private static final int KEY = 0xFF00FF;
    private final Sprite sprite;
    private byte state = -1;
    private Timer timer = null;

    public GpsIndicator() {
        this.sprite = new Sprite(drawFrames(), SIZE, SIZE);
        this.sprite.setFrame(0);
    }

    // frame 0 a grey ring, frames 1-4 a yellow ring filled by quarters, frame 5 a green dot
    private static Image drawFrames() {
        // The six 14 px frames sit side by side in an 84 by 14 strip.
        Image frames = Image.createImage(SIZE * 6, SIZE);
        Graphics g = frames.getGraphics();
        g.setColor(KEY);
        g.fillRect(0, 0, SIZE * 6, SIZE);
        for (int i = 0; i < 6; i++) {
            int x = i * SIZE + 1;
            if (i == 0) {
                g.setColor(0x808080);
            } else if (i == 5) {
                g.setColor(0x00C000);
                g.fillArc(x, 1, SIZE - 3, SIZE - 3, 0, 360);
            } else {
                g.setColor(0xFFD000);
                // The fill sweeps from 90 degrees through i * 90, so frame 1 is a quarter and
                // frame 4 is a full disc.
                g.fillArc(x, 1, SIZE - 3, SIZE - 3, 90, i * 90);
            }
            g.drawArc(x, 1, SIZE - 3, SIZE - 3, 0, 360);
        }
        int[] argb = new int[SIZE * 6 * SIZE];
        frames.getRGB(argb, 0, SIZE * 6, 0, 0, SIZE * 6, SIZE);
        // Key pixels get alpha 0 here because the mutable image is opaque; createRGBImage with
        // processAlpha true keeps that transparency.
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] & 0xFFFFFF) == KEY) {
                argb[i] = 0;
            }
        }
        return Image.createRGBImage(argb, SIZE * 6, SIZE, true);
    }

    static Sprite getSprite(GpsIndicator indicator) {
        return indicator.sprite;
    }

    public byte getState() {
        return this.state;
    }

    public synchronized void setState(byte state) {
        this.state = state;
        // Any running animation is cancelled first, so at most one timer runs, and calling this
        // again with a searching state restarts at frame 4.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (state == -1) {
            this.sprite.setFrame(0);
        } else if (state == 1) {
            this.sprite.setFrame(5);
        } else {
            this.sprite.setFrame(4);
            this.timer = new Timer();
            this.timer.schedule(new FrameAdvanceTask(this, null), 500L, 500L);
        }
        refresh();
    }

    protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
        return new int[] { SIZE, SIZE };
    }

    protected void paintContents(Graphics g, Theme theme, int width, int height, boolean focused) {
        this.sprite.setPosition(0, 0);
        this.sprite.paint(g);
    }
}
