/*
 * One cell of the prize collection, showing a single item as a shadow, as its real image with an
 * "x" count, or as an empty cross. setItemData or setItemWithFlag stores the item and picks the
 * view. The real image appears when the item is in the Blocklist or when the count is to be
 * ignored. Sprites are looked up first among the final sprites and then among the item sprites.
 * The count and the gift button come from Blocklist and from GameManager's achievement client. A
 * finished gift request removes the item id from the Blocklist and redraws the count.
 */
package fun.arts.studio.game.client.core.ui.prizes;

import engine.base.AvatarFrame;
import engine.base.LabelButton;
import engine.base.WrappedLabel;
import engine.base.services.RequestPayload;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.wheel.game.core.manager.GameManager;

public class ItemSlot extends WidgetGroup {

	private AvatarFrame itemImage;
	private AvatarFrame shadowImage;
	private Label countLabel;
	private LabelButton plusButton;
	private Image emptyImage;
	/**
	 * Largest height an image may take before it is shrunk: 90% of the cell height.
	 */
	private float maxHeight;
	private Image background;
	private Item item;

	public ItemSlot() {

		background = new Image(GameAssets.getInstance().finalCell);
		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActor(background);
		}

		setWidth(background.getWidth());
		setHeight(background.getHeight());

		maxHeight = getHeight() * 0.9f;

		emptyImage = new Image(GameAssets.getInstance().finalCellCross);
		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActor(emptyImage);
		}

		// The empty cross is centred in the cell and hidden until a null item is shown with the
		// count ignored.
		emptyImage.setPosition(getWidth() * 0.5f - emptyImage.getWidth() * 0.5f,
				getHeight() * 0.5f - emptyImage.getHeight() * 0.5f);
		emptyImage.setVisible(false);

		shadowImage = new AvatarFrame();
		itemImage = new AvatarFrame();

		addActor(background);
		addActor(shadowImage);
		addActor(itemImage);
		addActor(emptyImage);

		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActorsByAxes(shadowImage, itemImage);
		}

		countLabel = new WrappedLabel("",
				FontCache.getInstance().getStyle(20, Color.BLACK, false, "x0123456789\n"));
		// The count runs from the left edge to 95% of the width at 5% of the height and is
		// right-aligned, so it sits in the lower right corner.
		countLabel.setBounds(0, getHeight() * 0.05f, getWidth() * 0.95f, countLabel.getPrefHeight());
		countLabel.setAlignment(Align.right);
		countLabel.setWrap(false);

		addActor(countLabel);

		plusButton = new LabelButton(GameAssets.getInstance().giftSend, FontCache.getInstance().getStyle(10));
		plusButton.setText("Дар");
		// Placed half its own size in from the bottom-left corner; it stays hidden until
		// updateCount finds more than one copy.
		plusButton.setPosition(plusButton.getWidth() * 0.5f, plusButton.getHeight() * 0.5f);
		addActor(plusButton);
		plusButton.setVisible(false);
		plusButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				GameManager gameManager = GameManager.getInstance();
				if (gameManager.getAchievementClient().isSignedIn()) {
					// The gift is only sent while the player is signed in; on completion the
					// Blocklist entry for the item id is removed, saved, and the count label and
					// button are refreshed.
					gameManager.getAchievementClient().sendGift(item.id, new RequestPayload() {

						@Override
						public void onComplete() {

							Blocklist.getInstance().remove(item.id);
							Blocklist.getInstance().save();

							updateCount();

						}
					});
				}

			}
		});

	}

	public void setItemData(Item itemData) {

		setItemWithFlag(itemData, false);

	}

	public void setItemWithFlag(Item itemData, boolean ignoreCountLabel) {

		this.item = itemData;

		emptyImage.setVisible(false);

		// With the count ignored, the real image is shown at once and there is no shadow step; a
		// null item shows only the empty cross.
		if (ignoreCountLabel) {

			showItemImage(ignoreCountLabel);
			if (itemData == null) {

				shadowImage.setVisible(false);
				itemImage.setVisible(false);
				emptyImage.setVisible(true);
			}

		} else {

			// Shadow sprites are named after the item image with "_shadow" appended, e.g. "cup"
			// becomes "cup_shadow".
			String shadowName = itemData.image + "_shadow";

			Sprite shadowSprite = GameAssets.getInstance().getFinalSprite(shadowName);
			// If the shadow is found in neither sprite source, the method logs and returns before
			// anything below is changed.
			if (shadowSprite == null) {

				shadowSprite = GameAssets.getInstance().getItemSprite(shadowName);
				if (shadowSprite == null) {
					Gdx.app.log("Gdx", "ERROR! NOT FOUND! shadowName=" + shadowName);
					return;
				}

			}

			shadowImage.setRegion(shadowSprite);
			shadowImage.setPosition(getWidth() * 0.5f - shadowImage.getWidth() * 0.5f,
					getHeight() * 0.5f - shadowImage.getHeight() * 0.5f);
			shadowImage.setVisible(true);

			// Shrinks only, never enlarges: a 120-high shadow in a cell with maxHeight 90 gets
			// scale 0.75, and a 60-high one keeps 1. The result is then multiplied by the global
			// axis scales.
			float scale = 1f;
			if (shadowImage.getHeight() > maxHeight) {
				scale = maxHeight / shadowImage.getHeight();
			}
			// Setting the origin at the centre makes the scale shrink the image around the centre
			// of the cell instead of its corner.
			shadowImage.setOrigin(shadowImage.getWidth() * 0.5f, shadowImage.getHeight() * 0.5f);
			shadowImage.setScale(scale * GameAssets.scaleX, scale * GameAssets.scaleY);

			// Resets the owned-item view so a slot reused for another item does not keep the old
			// image, count or button.
			plusButton.setVisible(false);
			itemImage.setVisible(false);
			countLabel.setText("");

			// owned items are shown instead of their shadow
			if (Blocklist.getInstance().isBlocked(itemData.id)) {
				showItemImage(ignoreCountLabel);
			}

		}

	}

	/**
	 * Replaces the shadow with the item's real sprite, scaled and centred like the shadow; it does
	 * nothing when no item is set.
	 */
	public void showItemImage(boolean ignoreCountLabel) {

		if (item != null) {
			shadowImage.setVisible(false);
		}

		if (item != null) {


			Sprite sprite = GameAssets.getInstance().getFinalSprite(item.image);
			if (sprite == null) {
				
				sprite = GameAssets.getInstance().getItemSprite(item.image);
				if (sprite == null) {
					Gdx.app.log("Gdx", "ERROR! NOT FOUND! itemData.image=" + item.image);
					return;
				}

			}

			itemImage.setRegion(sprite);

			itemImage.setPosition(getWidth() * 0.5f - itemImage.getWidth() * 0.5f - 0,
					getHeight() * 0.5f - itemImage.getHeight() * 0.5f);
			itemImage.setVisible(true);


			float scale = 1f;
			if (itemImage.getHeight() > maxHeight) {
				scale = maxHeight / itemImage.getHeight();
			}
			itemImage.setOrigin(itemImage.getWidth() * 0.5f, itemImage.getHeight() * 0.5f);
			itemImage.setScale(scale * GameAssets.scaleX, scale * GameAssets.scaleY);

			// With the flag set the count is hidden; otherwise it is recomputed from the
			// Blocklist.
			if (ignoreCountLabel) {
				countLabel.setVisible(false);
			} else {
				updateCount();
			}

		}

	}

	/**
	 * Writes "x" and the Blocklist count, e.g. "x3". The gift button is shown only when the
	 * achievement client exists, is signed in and the count is above 1.
	 */
	private void updateCount() {

		int count = Blocklist.getInstance().getCount(item.id);

		countLabel.setText("x" + count);

		if (GameManager.getInstance().getAchievementClient() != null && GameManager.getInstance().getAchievementClient().isSignedIn()) {
			plusButton.setVisible(count > 1);
		} else {
			plusButton.setVisible(false);
		}

	}

	/**
	 * Preferred size is the scaled size, so containers that lay out by preference reserve the
	 * space the cell really covers.
	 */
	@Override
	public float getPrefHeight() {
		return getHeight() * getScaleY();
	}

	@Override
	public float getPrefWidth() {
		return getWidth() * getScaleX();
	}

}
