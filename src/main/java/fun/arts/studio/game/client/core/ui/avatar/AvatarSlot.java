package fun.arts.studio.game.client.core.ui.avatar;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import engine.base.GameContext;
import fun.arts.studio.core.game.logic.data.Avatar;
import fun.arts.studio.core.game.main.assets.GameAssets;

/**
 * Аватар игрока в рамке карточки: картинка аватара (группа и номер, GameAssets.getAvatar),
 * вписанная в рамку с сохранением пропорций; пустой аватар показан силуэтом по умолчанию.
 */
public class AvatarSlot extends WidgetGroup {

    private Image picture;
    private Avatar avatar;

    public AvatarSlot(GameContext context) {
        TextureRegion frame = GameAssets.getInstance().avatarFrame;
        // Starts at the frame texture's size, so the slot has a size before setScreenRect is
        // called.
        setSize(frame.getRegionWidth(), frame.getRegionHeight());
        // Touches pass through the avatar to whatever lies beneath it.
        setTouchable(Touchable.disabled);

        picture = new Image();
        picture.setScaling(Scaling.fit);
        addActor(picture);
        showPicture();
    }

    /**
     * Прямоугольник рамки на экране (x, y от нижнего края; ширина и высота — размер рамки):
     * аватар занимает рамку целиком
     */
    public void setScreenRect(float x, float y, float width, float height) {
        // Without a stage the position stays as it is, but a new size below is still applied.
        if (getStage() != null) {
            // Screen coordinates count y from the top, so the bottom-based y is flipped. On a
            // 720-pixel-high screen, y 100 becomes 620.
            Vector2 point = new Vector2(x, getStage().getViewport().getScreenHeight() - y);
            // Both conversions write into point in place, so point ends up in the parent's local
            // coordinates.
            getParent().stageToLocalCoordinates(getStage().screenToStageCoordinates(point));
            setPosition(point.x, point.y);
        }
        // Zero or negative sizes are ignored, and an unchanged size skips redrawing the picture.
        if (width > 0 && height > 0 && (width != getWidth() || height != getHeight())) {
            setSize(width, height);
            showPicture();
        }
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
        showPicture();
    }

    /** Аватар уже задан (хотя бы пустой) */
    public boolean hasAvatar() {
        return avatar != null;
    }

    private void showPicture() {
        TextureRegion region = null;
        // An avatar with errors is drawn like an empty one.
        if (avatar != null && !avatar.hasErrors()) {
            region = GameAssets.getInstance().getAvatar(avatar.getGroup(), avatar.getIndex());
        }
        if (region == null) {
            region = GameAssets.getInstance().playerAvatar;
        }
        // If even the default silhouette is missing, the image draws nothing.
        picture.setDrawable(region == null ? null : new TextureRegionDrawable(region));
        // The picture fills the whole slot; Scaling.fit keeps its proportions inside it.
        picture.setBounds(0, 0, getWidth(), getHeight());
        picture.layout();
    }
}
