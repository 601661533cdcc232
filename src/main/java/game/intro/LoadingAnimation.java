package game.intro;

import lib.engine.core.geom.Rect;
import engine.mobile.core.gfx.Sprite;
import app.graphics.SpriteInfo;
import engine.mobile.core.gfx.Texture;
import app.resource.ResourceEntry;
import app.resource.ResourceLoader;
import app.screen.Fonts;

import javax.microedition.lcdui.Graphics;

/**
 * Startup logo animation: the front sprite plays first, then the back sprite,
 * then both are drawn on their final frames.
 */
public class LoadingAnimation {
    private Sprite frontSprite;
    private Sprite backSprite;
    private byte phase;
    private boolean finished;

    public LoadingAnimation() {
        loadSprites();
        phase = 1;
    }

    /**
     * The image is read from index 0 and the sprite data from index 1, matching the order of the
     * requested names. Both sprites share that image and data.
     */
    private void loadSprites() {
        ResourceLoader loader = new ResourceLoader("/r0");
        ResourceEntry imgRes = null;
        ResourceEntry dataRes = null;
        ResourceEntry[] loaded = loader.loadEntries(new String[] {"gf.png", "gf.sprite"});
        imgRes = loaded[0];
        dataRes = loaded[1];
        Texture img = imgRes.toImage();
        SpriteInfo data = new SpriteInfo(dataRes);
        frontSprite = new Sprite(img, data);
        frontSprite.setFrame(0);
        backSprite = new Sprite(img, data);
        backSprite.setFrame(1);
    }

    /**
     * Advances the phase once the current sprite has finished
     */
    public void updatePhase() {
        // Phase 1 waits until the front sprite has finished, then parks it on frame 2 and lets
        // the back sprite play. Phase 2 ends once the back sprite has finished. Phase 3 changes
        // nothing.
        switch (phase) {
            case 1:
                if (frontSprite.isFinished()) {
                    frontSprite.setFrame(2);
                    phase = 2;
                }
                break;
            case 2:
                if (backSprite.isFinished()) {
                    phase = 3;
                    finished = true;
                }
                break;
        }
    }

    /**
     * Dispatch to phase-specific rendering
     */
    public void draw(Graphics g, int x, int y) {
        // The whole screen is redrawn white every call, because each phase repaints the full logo.
        Fonts.fillBackground(g, 0xFFFFFF);
        switch (phase) {
            case 1:
                drawFrontStage(g, x, y);
                break;
            case 2:
                drawFrontStage(g, x, y);
                drawBackStage(g, x, y);
                break;
            case 3:
                drawFinished(g, x, y);
                break;
        }
    }

    /**
     * Draws and advances the front sprite; frames 9-14 get a filled box under them
     */
    private void drawFrontStage(Graphics g, int x, int y) {
        // This runs before advance(), so the box matches the frame painted in this call. nextFrame
        // 10..15 means current frames 9..14; the frame rectangle is shifted by the draw origin.
        int currentFrame = frontSprite.getFrame();
        int nextFrame = currentFrame + 1;
        if (nextFrame >= 10 && nextFrame <= 15) {
            g.setColor(8702761);
            Rect r = frontSprite.frames.getRect(currentFrame, 0);
            g.fillRect(r.x + x, r.y + y, r.width, r.height);
        }
        frontSprite.paint(g, x, y);
        frontSprite.tick();
    }

    /**
     * Draws and advances the back sprite
     */
    private void drawBackStage(Graphics g, int x, int y) {
        backSprite.paint(g, x, y);
        backSprite.tick();
    }

    /**
     * Phase 3: draw both sprites on their final frames
     */
    public void drawFinished(Graphics g, int x, int y) {
        frontSprite.drawFrame(g, 15, 0, x, y);
        backSprite.drawFrame(g, 30, 0, x, y);
    }

    public boolean isFinished() {
        return finished;
    }
}
