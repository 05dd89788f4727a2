package engine.base;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * An image whose picture can be swapped; the actor takes the size of each picture it is given
 * (a {@link Sprite}'s own size, otherwise the region's size).
 */
public class AvatarFrame extends Image {

    /** An empty frame: nothing is drawn until {@link #setRegion(TextureRegion)}. */
    public AvatarFrame() {
        super();
    }

    public AvatarFrame(TextureRegion region) {
        super();
        setRegion(region);
    }

    /** Shows {@code region} and resizes the actor to it. */
    public void setRegion(TextureRegion region) {
        if (region == null) {
            setDrawable(null);
            setSize(0, 0);
            return;
        }
        setDrawable(drawableOf(region));
        setSize(widthOf(region), heightOf(region));
    }

    /** A drawable of the region whose own size is {@link #widthOf}/{@link #heightOf} the region. */
    static TextureRegionDrawable drawableOf(TextureRegion region) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(region);
        drawable.setMinSize(widthOf(region), heightOf(region));
        return drawable;
    }

    static float widthOf(TextureRegion region) {
        return region instanceof Sprite ? ((Sprite) region).getWidth() : region.getRegionWidth();
    }

    static float heightOf(TextureRegion region) {
        return region instanceof Sprite ? ((Sprite) region).getHeight() : region.getRegionHeight();
    }
}
