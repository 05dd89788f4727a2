/*
 * One selectable shop row with name and price labels, a square button and a check mark over it,
 * sized to 95% of the panel width and the check mark's height. Clicking the button asks the owning
 * panel to charge the price, or to refund it if the row is already checked, and flips the check
 * only when the panel accepts. setItem must be called before the button is clicked, because the
 * listener reads the category's price.
 */
package fun.arts.studio.game.client.core.ui.prizes2;

import engine.base.WrappedLabel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.logic.data.items.Category;

public class ItemRow extends WidgetGroup {
	private ItemListPanel list;
	private Label nameLabel;
	private Label priceLabel;
	private Image button;
	private Image checkMark;

	private boolean selected = false;
	private Category item = null;

	public ItemRow(ItemListPanel itemListPanel) {
		list = itemListPanel;
		nameLabel = new WrappedLabel("Телефон", FontCache.getInstance()
				.getStyle(22));
		priceLabel = new Label("2000", FontCache.getInstance()
				.getStyle(22));
		button = new Image(GameAssets.getInstance().markRect);
		// A centre origin makes pulse scale the button in place.
		button.setOrigin(button.getWidth() * 0.5f, button.getHeight() * 0.5f);
		checkMark = new Image(GameAssets.getInstance().checkMark);
		setWidth(itemListPanel.getWidth() * 0.95f);
		setHeight(checkMark.getHeight());

		nameLabel.setPosition(getWidth() * 0.035f, checkMark.getHeight() * 0.5f
				- nameLabel.getHeight() * 0.55f);
		button.setPosition(getWidth() - button.getWidth() * 1.5f, 0);
		checkMark.setPosition(button.getX() + button.getWidth() * 0.5f
				- checkMark.getWidth() * 0.35f,
				button.getY() + button.getHeight() * 0.07f);
		priceLabel.setPosition(button.getX() - button.getWidth() * 0.5f
				- priceLabel.getWidth(),
				checkMark.getHeight() * 0.5f - priceLabel.getHeight() * 0.55f);

		addActor(nameLabel);
		addActor(button);
		addActor(checkMark);
		addActor(priceLabel);
		checkMark.setVisible(false);
		setupListeners();
	}

	private void setupListeners() {
		// The mark is added after the button and drawn over it, so disabling its touch lets clicks
		// reach the button beneath.
		checkMark.setTouchable(Touchable.disabled);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A refund passes -price to spend. A charge is refused when the balance is short,
				// and then the row stays unchanged.
				if (selected ? list.spend(-item.price) : list
						.spend(item.price)) {
					selected = !selected;
					checkMark.setVisible(selected);
				}
			}
		});
	}

	public void setItem(Category item) {
		this.item = item;
		nameLabel.setText(item.name);
		priceLabel.setText(item.price + "");
	}

	public void pulse() {
		// Shrinks to half size over 0.5s, then grows back over 0.5s.
		button.addAction(Actions.sequence(Actions.scaleTo(0.5f, 0.5f, 0.5f),
				Actions.scaleTo(1f, 1f, 0.5f)));
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * This changes only the flag and the mark; the panel resets its own spent total.
	 */
	public void deselect() {
		selected = false;
		checkMark.setVisible(false);
	}

	public Category getItem() {
		return item;
	}

	/**
	 * The preferred size equals the actual size, so the table cell sized by prefHeight keeps the
	 * row's fixed height.
	 */
	@Override
	public float getPrefWidth() {
		return getWidth();
	}

	@Override
	public float getPrefHeight() {
		return getHeight();
	}
}
