/*
 * Shows one avatar preview inside a frame image, switching between an AvatarSlot and a Files actor
 * that holds either a sprite or a loaded model. Only one of the two is visible at a time, and each
 * of setItemSprite, setItem, setModel and showNewItem picks which one before laying it out. Every
 * position change goes through the overridden setPosition into updateLayout. updateLayout sizes
 * and centres the visible content and passes the anchor image's on-screen rectangle to both the
 * slot and itemActor. It only works once the widget is on a stage.
 */
package fun.arts.studio.game.client.core.ui.avatar;

import engine.base.Files;
import engine.base.GameContext;
import engine.base.services.ActionCallback;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.logic.data.Avatar;

public class ItemPreview extends WidgetGroup {

	private AvatarSlot slot;
	private Image baseImage;
	/**
	 * Scratch vector reused by every updateLayout call for the stage-to-screen conversion.
	 */
	private Vector2 stagePos = new Vector2();
	private Files itemActor;
	private Image anchorImage;

	public ItemPreview(final GameContext context) {

		Camera camera = context.getStage().getCamera();

		slot = new AvatarSlot(context);
		baseImage = new Image(GameAssets.getInstance().avatarFrame);
		itemActor = new Files(camera, GameAssets.getInstance().playerAvatar);
		anchorImage = new Image(GameAssets.getInstance().playerAvatar);

		setWidth(baseImage.getWidth());
		setHeight(baseImage.getHeight());

		itemActor.setSize(getWidth(), getHeight());
		anchorImage.setSize(getWidth(), getHeight());

		// Children are drawn in the order they are added, so the frame lies on top of the slot,
		// the item and the anchor, and it is the one that gets the clicks.
		addActor(anchorImage);
		addActor(itemActor);
		addActor(slot);
		addActor(baseImage);

		// A click on the frame re-applies the current position, which runs updateLayout again with
		// the current stage geometry.
		baseImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				reposition();
			}
		});

	}

	public void reposition() {
		setPosition(getX(), getY());
	}

	/**
	 * Overridden so that any move of the preview also refreshes the sizes and the screen rectangle
	 * of the children.
	 */
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		updateLayout();
	}

	public void updateLayout() {
		// Stage-dependent work only: before the preview is added to a stage there is no viewport
		// to convert coordinates with, so nothing is laid out.
		if (baseImage.getStage() != null) {

			// The item takes 97% of the frame, is centred horizontally and shares the slot's y.
			itemActor.setSize(baseImage.getWidth() * 0.97f, baseImage.getHeight() * 0.97f);

			itemActor.setPosition(baseImage.getX() + baseImage.getWidth() * 0.5f - itemActor.getWidth() * 0.5f,
					slot.getY());

			// stageToScreenCoordinates yields y counted from the top of the screen; subtracting
			// from the viewport's screen height turns it into a distance from the bottom, e.g. 720
			// - 600 = 120.
			float stageHeight = anchorImage.getStage().getViewport().getScreenHeight();

			stagePos.set(anchorImage.getX(), anchorImage.getY());
			anchorImage.localToStageCoordinates(stagePos);
			anchorImage.getStage().stageToScreenCoordinates(stagePos);

			// screen rectangle of the anchor, y measured from the bottom
			itemActor.setScreenRect(stagePos.x, stageHeight - stagePos.y, anchorImage.getWidth(),
					anchorImage.getHeight());
			slot.setScreenRect(stagePos.x, stageHeight - stagePos.y, anchorImage.getWidth(), anchorImage.getHeight());

		}

	}

	public void setItemSprite(Sprite sprite) {
		slot.setVisible(false);
		itemActor.setVisible(true);
		itemActor.setSprite(sprite);

		// Rescales itemActor to the preview's height while keeping its aspect ratio: a 100x50
		// actor in a 200-high preview gets scale 4 and becomes 400x200.
		float scale = getHeight() / itemActor.getHeight();
		itemActor.setSize(itemActor.getWidth() * scale, scale * itemActor.getHeight());
		itemActor.setPosition(getWidth() * 0.5f, getHeight() * 0.55f, Align.center);

		updateLayout();

	}

	public void setItem(Avatar avatar) {
		slot.setVisible(true);
		itemActor.setVisible(false);

		slot.setAvatar(avatar);

		// Centres the slot horizontally in the frame and keeps its current y.
		slot.setPosition(baseImage.getX() + baseImage.getWidth() * 0.5f - slot.getWidth() * 0.5f, slot.getY());

		updateLayout();

	}

	public void setSelected(boolean selected) {
		itemActor.setSelected(selected);
	}

	public void setModel(String userId, String fileName, ActionCallback finished) {
		slot.setVisible(false);
		itemActor.setVisible(true);
		itemActor.setModel(userId, fileName, finished);
		updateLayout();
	}

	public void showAvatar(ActionCallback finished) {

		// Loads the current player's model through setModel, keyed by the player's googleId.
		setModel(GameState.getInstance().getMe().googleId, "avatar.cim", finished);

		updateLayout();
	}

	public void showNewItem() {
		slot.setVisible(true);
		itemActor.setVisible(false);

		// A new Avatar is only created when the slot has none, so an avatar already shown is kept
		// and only the visibility is switched.
		if (!slot.hasAvatar()) {
			slot.setAvatar(new Avatar());
			slot.setPosition(baseImage.getX() + baseImage.getWidth() * 0.5f - slot.getWidth() * 0.5f, slot.getY());

			updateLayout();
		}
	}

	public AvatarSlot getSlot() {
		return slot;
	}

	/**
	 * Frame and anchor images stay visible; only the switchable content is hidden.
	 */
	public void hideAll() {
		slot.setVisible(false);
		itemActor.setVisible(false);
	}
}
