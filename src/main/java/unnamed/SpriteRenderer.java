/*
 * Draws frames cut from sprite sheets, and wraps other drawing calls, onto a MIDP Graphics.
 * forGraphics hands out one shared instance and sets the Graphics it draws to, so it must be
 * called before any draw call. drawFrame takes the sheet image and its rectangle table from the
 * thousands of the frame id and the frame number from the remainder. Each frame has four ints: its
 * right edge and bottom edge on the sheet, then its width and height. The remaining methods pass
 * straight through to the Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer {
    private static SpriteRenderer instance;
    public Graphics graphics;

    /**
     * Eight 16 by 16 frames whose order does not follow their sheet position. For example, frame 0
     * has its right edge at 64, so it covers x 48 to 64.
     */
    private static final int[] setTwoRects = new int[]{
            64, 16, 16, 16, 32, 16, 16, 16, 16, 16, 16, 16, 48, 16, 16, 16, 128, 16, 16, 16, 96, 16, 16, 16, 80, 16, 16,
            16, 112, 16, 16, 16};
    /**
     * Twenty-one 16 by 16 frames in one row. Frame n covers x 16n to 16n + 16.
     */
    private static final int[] setOneRects = new int[]{
            16, 16, 16, 16, 32, 16, 16, 16, 48, 16, 16, 16, 64, 16, 16, 16, 80, 16, 16, 16, 96, 16, 16, 16, 112, 16, 16,
            16, 128, 16, 16, 16, 144, 16, 16, 16, 160, 16, 16, 16, 176, 16, 16, 16, 192, 16, 16, 16, 208, 16, 16, 16,
            224, 16, 16, 16, 240, 16, 16, 16, 256, 16, 16, 16, 272, 16, 16, 16, 288, 16, 16, 16, 304, 16, 16, 16, 320,
            16, 16, 16, 336, 16, 16, 16};
    /**
     * Ten 6 by 9 frames in one row. Frame n covers x 6n to 6n + 6.
     */
    private static final int[] setFiveRects = new int[]{
            6, 9, 6, 9, 12, 9, 6, 9, 18, 9, 6, 9, 24, 9, 6, 9, 30, 9, 6, 9, 36, 9, 6, 9, 42, 9, 6, 9, 48, 9, 6, 9, 54,
            9, 6, 9, 60, 9, 6, 9};
    /**
     * A single 44 by 43 frame at the sheet's origin.
     */
    private static final int[] setSevenRects = new int[]{44, 43, 44, 43};
    private static final int[] setThreeRects = new int[]{16, 16, 16, 16, 32, 16, 16, 16, 48, 16, 16, 16, 64, 16, 16, 16};
    /**
     * Sixteen 16 by 16 frames in a 4 by 4 grid, read row by row. For example, frame 12 is (16, 64,
     * 16, 16), so it covers sheet x 0 to 16 and y 48 to 64.
     */
    private static final int[] setFourRects = new int[]{
            16, 16, 16, 16, 32, 16, 16, 16, 48, 16, 16, 16, 64, 16, 16, 16, 16, 32, 16, 16, 32, 32, 16, 16, 48, 32, 16,
            16, 64, 32, 16, 16, 16, 48, 16, 16, 32, 48, 16, 16, 48, 48, 16, 16, 64, 48, 16, 16, 16, 64, 16, 16, 32, 64,
            16, 16, 48, 64, 16, 16, 64, 64, 16, 16};
    /**
     * Six 14 by 13 frames, three in each of two rows.
     */
    private static final int[] setSixRects = new int[]{
            14, 13, 14, 13, 28, 13, 14, 13, 42, 13, 14, 13, 14, 26, 14, 13, 28, 26, 14, 13, 42, 26, 14, 13};
    private static final int[] setEightRects = new int[]{16, 16, 16, 16, 32, 16, 16, 16, 48, 16, 16, 16, 64, 16, 16, 16};
    /**
     * Five 25 by 20 frames in one row.
     */
    private static final int[] setNineRects = new int[]{
            25, 20, 25, 20, 50, 20, 25, 20, 75, 20, 25, 20, 100, 20, 25, 20, 125, 20, 25, 20};

    private SpriteRenderer() {
    }

    /**
     * All callers share the one instance, so each call replaces the Graphics used by every later
     * draw.
     */
    public static final SpriteRenderer forGraphics(Graphics graphics) {
        if (instance == null) {
            instance = new SpriteRenderer();
        }

        instance.graphics = graphics;
        return instance;
    }

    /**
     * Draws a sheet frame. orientation 0 puts the frame's bottom-right corner at (x, y). Values 1
     * to 7 draw a rotated or mirrored copy.
     */
    public final void drawFrame(int frameId, int x, int y, int orientation) {
        Image image = null;
        int[] rects = null;
        int transform = 0;
        int dx = 0;
        int dy = 0;
        // the thousands pick the sheet, the remainder the frame within it
        switch (frameId / 1000) {
            case 1:
                image = Assets.tileImage;
                rects = setOneRects;
                break;
            case 2:
                image = Assets.playerImage;
                rects = setTwoRects;
                break;
            case 3:
                image = Assets.staticNpcImage;
                rects = setThreeRects;
                break;
            case 4:
                image = Assets.activeNpcImage;
                rects = setFourRects;
                break;
            case 5:
                image = Assets.digitsImage;
                rects = setFiveRects;
                break;
            case 6:
                image = Assets.starImage;
                rects = setSixRects;
                break;
            case 7:
                image = Assets.frontImage;
                rects = setSevenRects;
                break;
            case 8:
                image = Assets.enemyImage;
                rects = setEightRects;
                break;
            case 9:
                image = Assets.deadImage;
                rects = setNineRects;
        }

        // Frame 4012, for example, is frame 12 of sheet 4, read from rects[48] to rects[51].
        int index = frameId % 1000;
        // 0 draws the frame unrotated through a clip; other values select a drawRegion transform
        switch (orientation) {
            case 0:
                // With frame 4012 at (96, 128), the clip is (80, 112, 16, 16). The sheet is drawn
                // at (80, 64), so its pixel (0, 48) lands at (80, 112).
                graphics.setClip(x - rects[index * 4 + 2], y - rects[index * 4 + 3], rects[index * 4 + 2], rects[index * 4 + 3]);
                graphics.drawImage(image, x - rects[index * 4], y - rects[index * 4 + 1], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 240, 262);
                return;
            case 1:
                // The sums reduce to x - h and y - w, since width and height swap.
                transform = Sprite.TRANS_ROT90;
                // The rotated frame is h wide and w tall, so its bottom-right corner still lands
                // on (x, y).
                dx = x - rects[index * 4 + 2] + rects[index * 4 + 2] - rects[index * 4 + 3];
                dy = y - rects[index * 4 + 3] - rects[index * 4 + 2] + rects[index * 4 + 3];
                break;
            case 2:
                transform = Sprite.TRANS_ROT180;
                // With no swap of width and height, this keeps the same bottom-right anchor as
                // orientation 0.
                dx = x - rects[index * 4 + 2];
                dy = y - rects[index * 4 + 3];
                break;
            case 3:
                transform = Sprite.TRANS_ROT270;
                dx = x - rects[index * 4 + 2] + rects[index * 4 + 2] - rects[index * 4 + 3];
                dy = y - rects[index * 4 + 3] - rects[index * 4 + 2] + rects[index * 4 + 3];
                break;
            // The mirrored variants put x at the left edge and y at the bottom edge.
            case 4:
                transform = Sprite.TRANS_MIRROR;
                dx = x;
                dy = y - rects[index * 4 + 3];
                break;
            case 5:
                transform = Sprite.TRANS_MIRROR_ROT90;
                dx = x;
                dy = y - rects[index * 4 + 2];
                break;
            case 6:
                transform = Sprite.TRANS_MIRROR_ROT180;
                dx = x;
                dy = y - rects[index * 4 + 3];
                break;
            case 7:
                transform = Sprite.TRANS_MIRROR_ROT270;
                dx = x;
                dy = y - rects[index * 4 + 2];
        }

        // An orientation outside 0 to 7 draws untransformed at 0, 0.
        if (orientation != 0) {
            // The source region is the same one the clip selects for orientation 0. This path uses
            // no clip, so there is nothing to restore.
            this.graphics.drawRegion(image, rects[index * 4] - rects[index * 4 + 2], rects[index * 4 + 1] - rects[index * 4 + 3], rects[index * 4 + 2], rects[index * 4 + 3], transform, dx, dy, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Anchors at the top-left, unlike drawFrame, which anchors at the bottom-right.
     */
    public final void drawImage(Image image, int x, int y) {
        this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawImageAnchored(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x, y, anchor);
    }

    public final void drawFrameAt(int frameId, int x, int y) {
        // GameBoard.drawSelf passes the frame's bottom-right corner to this method.
        this.drawFrame(frameId, x, y, 0);
    }

    public final void drawStringAnchored(String text, int x, int y, int anchor) {
        this.graphics.drawString(text, x, y, anchor);
    }

    public final void drawString(String text, int x, int y) {
        this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final Font getFont() {
        return this.graphics.getFont();
    }

    public final void setFont(Font font) {
        this.graphics.setFont(font);
    }

    public final void setColor(int red, int green, int blue) {
        // Each component is 0 to 255, as the MIDP Graphics API expects.
        this.graphics.setColor(red, green, blue);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }
}
