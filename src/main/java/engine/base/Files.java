package engine.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.viewport.Viewport;

import engine.base.services.ActionCallback;

/**
 * Shows a player's avatar picture: a placeholder, a sprite, or the picture saved on the device in local
 * storage (such as {@code "avatar.cim"}, a pixmap written with libGDX's {@code PixmapIO.writeCIM};
 * PNG and JPEG files load as well; see {@link #exists(String)}). The picture is kept inside the
 * on-screen window given by {@link #setScreenRect(float, float, float, float)}.
 */
public class Files extends Image {

    private static final Color SELECTED_TINT = new Color(1f, 0.96f, 0.82f, 1f);

    private final Camera camera;
    private final TextureRegion placeholder;
    private Texture modelTexture;
    private String modelKey;
    private boolean selected;

    private final Rectangle window = new Rectangle();
    private boolean hasWindow;
    private final Rectangle area = new Rectangle();
    private final Rectangle scissors = new Rectangle();
    private final Vector2 point = new Vector2();

    /** Whether the file {@code fileName} is saved on the device (local storage). */
    public static boolean exists(String fileName) {
        return fileName != null && Gdx.files.local(fileName).exists();
    }

    /** @param camera the camera of the stage the actor is drawn on; {@code placeholder} is shown at first */
    public Files(Camera camera, TextureRegion placeholder) {
        super();
        this.camera = camera;
        this.placeholder = placeholder;
        showRegion(placeholder);
        if (placeholder != null) {
            setSize(AvatarFrame.widthOf(placeholder), AvatarFrame.heightOf(placeholder));
        }
    }

    /** Shows {@code sprite} and takes its size. */
    public void setSprite(Sprite sprite) {
        showRegion(sprite);
        if (sprite != null) {
            setSize(sprite.getWidth(), sprite.getHeight());
        }
    }

    /**
     * Shows the picture of the user {@code userId} saved on the device as {@code fileName}, in the actor's
     * current size; without such a file (or without a file name) the placeholder is shown. {@code finished},
     * if not null, is told once the picture is shown.
     */
    public void setModel(String userId, String fileName, ActionCallback finished) {
        if (exists(fileName)) {
            FileHandle file = Gdx.files.local(fileName);
            String key = userId + "/" + fileName + "@" + file.lastModified();
            if (!key.equals(modelKey)) {
                try {
                    Texture texture = new Texture(file);
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    disposeModel();
                    modelTexture = texture;
                    modelKey = key;
                } catch (Exception e) {
                    ErrorLogger.logKeyValue("avatar_file", fileName);
                    ErrorLogger.log(e);
                    disposeModel();
                }
            }
            showRegion(modelTexture != null ? new TextureRegion(modelTexture) : placeholder);
        } else {
            showRegion(placeholder);
        }
        if (finished != null) {
            finished.onComplete();
        }
    }

    /**
     * The window the picture must stay in: the anchor's rectangle on the screen, x from the left and y from
     * the bottom of the stage's viewport in pixels, width and height in the anchor's own units. It is kept
     * relative to this actor, so it moves along with it.
     */
    public void setScreenRect(float x, float y, float w, float h) {
        Stage stage = getStage();
        if (stage == null) {
            hasWindow = false;
            return;
        }
        point.set(x, stage.getViewport().getScreenHeight() - y);
        stage.screenToStageCoordinates(point);
        stageToLocalCoordinates(point);
        window.set(point.x, point.y, w, h);
        hasWindow = true;
    }

    /** Marks the picture as the selected one: it is drawn highlighted. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        float r = color.r, g = color.g, b = color.b;
        if (selected) {
            color.mul(SELECTED_TINT.r, SELECTED_TINT.g, SELECTED_TINT.b, 1f);
        }

        Stage stage = getStage();
        if (hasWindow && stage != null && window.width > 0 && window.height > 0) {
            Viewport viewport = stage.getViewport();
            area.set(getX() + window.x, getY() + window.y, window.width, window.height);
            ScissorStack.calculateScissors(camera, viewport.getScreenX(), viewport.getScreenY(),
                    viewport.getScreenWidth(), viewport.getScreenHeight(), batch.getTransformMatrix(), area, scissors);
            batch.flush();
            if (ScissorStack.pushScissors(scissors)) {
                super.draw(batch, parentAlpha);
                batch.flush();
                ScissorStack.popScissors();
            }
        } else {
            super.draw(batch, parentAlpha);
        }

        color.r = r;
        color.g = g;
        color.b = b;
    }

    private void showRegion(TextureRegion region) {
        setDrawable(region == null ? null : AvatarFrame.drawableOf(region));
    }

    private void disposeModel() {
        if (modelTexture != null) {
            modelTexture.dispose();
            modelTexture = null;
        }
        modelKey = null;
    }
}
