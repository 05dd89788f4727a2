/*
 * Paged window of prize collections, three categories per page and one category per row of a 3x3
 * grid of ItemSlots. open chooses the normal or the tournament item list from the screen it was
 * opened on and from whether online play is available. The toggle can swap between the two lists.
 * Each switch loads the matching item atlas, rebuilds itemIds from the ItemCatalog categories and
 * shows page 0. Buttons and fling gestures move pageIndex, and showPage fills or hides rows. close
 * disposes both item atlases.
 */
package fun.arts.studio.game.client.core.ui.prizes;

import engine.base.ErrorLogger;
import engine.base.GameContext;
import engine.base.LabelButton;
import engine.base.ToggleButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.game.core.app.ui.windows.BaseScreen;

public class ShopGrid extends BaseScreen {

	/**
	 * Index 0-2 is the top row, 3-5 the middle and 6-8 the bottom row, as filled in the
	 * constructor loop.
	 */
	private ItemSlot[] slots = new ItemSlot[9];
	/**
	 * Category ids in display order; each id fills one row of three slots.
	 */
	private IntArray itemIds = new IntArray();
	/**
	 * Page number; the first category shown is pageIndex * 3.
	 */
	private int pageIndex = 0;
	private Image background;
	private Label titleLabel;
	private Image bottomLine;
	private Image topLine;
	private LabelButton prevButton;
	private LabelButton nextButton;
	private LabelButton okButton;
	private ToggleButton modeToggle;

	public ShopGrid(GameContext context) {
		super(context, true);



		background = new Image(GameAssets.getInstance().finalWindow);
		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActorsByAxes(background, frame);
		}

		setWidth(background.getWidth());
		setHeight(background.getHeight());

		titleLabel = new Label("КОЛЛЕКЦИЯ ПРИЗОВ", FontCache.getInstance().getStyle(22));
		bottomLine = new Image(GameAssets.getInstance().finalWindowLine);
		topLine = new Image(GameAssets.getInstance().finalWindowLine);
		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActorsByAxes(bottomLine, topLine);
		}

		prevButton = new LabelButton(GameAssets.getInstance().arrowLeft, FontCache.getInstance().getStyle(11));
		prevButton.setText("Назад");
		nextButton = new LabelButton(GameAssets.getInstance().arrowRight, FontCache.getInstance().getStyle(11));
		nextButton.setText("Далее");
		
		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActorsByAxes(prevButton, nextButton);
		}

		bottomLine.setPosition(getWidth() * 0.5f - bottomLine.getWidth() * 0.5f, getHeight() * 0.108f);
		topLine.setPosition(getWidth() * 0.5f - topLine.getWidth() * 0.5f, getHeight() * 0.9f);

		titleLabel.setPosition(getWidth() * 0.5f - titleLabel.getWidth() * 0.5f,
				topLine.getY() + titleLabel.getHeight() * 0.25f);

		// The arrows sit at the left and right edges, vertically centred on the window.
		prevButton.setPosition(getWidth() * 0.008f, getHeight() * 0.5f - prevButton.getHeight() * 0.5f);
		nextButton.setPosition(getWidth() * 0.992f - nextButton.getWidth(),
				getHeight() * 0.5f - prevButton.getHeight() * 0.5f);

		okButton = new LabelButton(GameAssets.getInstance().buttonMini, FontCache.getInstance().getStyle(20));
		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActor(okButton);
		}
		okButton.setText(Strings.getButtonLabel());
		okButton.setPosition(getWidth() * 0.5f - okButton.getWidth() * 0.5f,
				bottomLine.getTop() * 0.5f - okButton.getHeight() * 0.5f);

		modeToggle = new ToggleButton(new Label("Онлайн-турнир", FontCache.getInstance().getStyle(18)),
				GameAssets.getInstance().markRectPressed, GameAssets.getInstance().markRect);
		if ( !GameAssets.getInstance().isDesign43()) {
			GameAssets.scaleActor(modeToggle);
		}
		
		modeToggle.setPosition(getWidth() * 0.75f - modeToggle.getWidth() * 0.5f,
				bottomLine.getTop() * 0.5f - modeToggle.getHeight() * 0.25f);

		addActor(background);
		addActor(titleLabel);
		addActor(bottomLine);
		addActor(topLine);
		addActor(prevButton);
		addActor(nextButton);
		addActor(okButton);
		addActor(modeToggle);

		// Slots start at 9.6% of the width and 13% of the height and are spaced by 0.6% of the
		// width; every third slot starts a new row above the last.
		float margin = getWidth() * 0.006f;
		float startX = getWidth() * 0.096f;

		float x = startX;
		float y = getHeight() * 0.13f;

		for (int i = 0; i < 9; i++) {
			ItemSlot slot = new ItemSlot();
			addActor(slot);
			slot.setPosition(x, y);
			// Example: i = 0 is bottom-left and is stored in slots[8]; i = 8 is top-right and is
			// stored in slots[0], so within a row the slot index runs from right to left.
			if ((i + 1) % 3 == 0) {
				x = startX;
				y += slot.getHeight() + margin;
			} else {
				x += slot.getWidth() + margin;
			}
			// slots are laid out from the bottom, so the first row is stored first
			slots[9 - i - 1] = slot;
		}

		addButtonListeners();
	}

	private void addButtonListeners() {

		okButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();

			}
		});

		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				nextPage();

			}
		});

		prevButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				previousPage();

			}
		});

		modeToggle.setClickListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// The checked state is flipped here by hand, and the new state picks which list to
				// show.
				modeToggle.setChecked(!modeToggle.isChecked());

				if (modeToggle.isChecked()) {
					showTournamentItems();
				} else {
					showNormalItems();
				}

			}
		}, false);

	}

	/**
	 * The atlas is swapped before showPage, whose slots look their sprites up through GameAssets.
	 */
	private void showNormalItems() {
		GameAssets.getInstance().disposeItemsOnlineAtlas();
		GameAssets.getInstance().loadItemsAtlas();

		if (itemIds != null)
			itemIds.clear();
		clearSlots();
		// Normal categories are listed as type zero, then type two, then type one.
		itemIds.addAll(ItemCatalog.getInstance().getTypeZeroCategories().keys().toArray());
		itemIds.addAll(ItemCatalog.getInstance().getTypeTwoCategories().keys().toArray());
		itemIds.addAll(ItemCatalog.getInstance().getTypeOneCategories().keys().toArray());

		pageIndex = 0;
		showPage(pageIndex);
	}

	/**
	 * Tournament categories are type three followed by type four, shown with the online atlas.
	 */
	private void showTournamentItems() {

		GameAssets.getInstance().disposeItemsAtlas();
		GameAssets.getInstance().loadItemsOnlineAtlas();

		if (itemIds != null)
			itemIds.clear();
		itemIds.addAll(ItemCatalog.getInstance().getTypeThreeCategories().keys().toArray());
		itemIds.addAll(ItemCatalog.getInstance().getTypeFourCategories().keys().toArray());
		clearSlots();

		pageIndex = 0;
		showPage(pageIndex);
	}

	@Override
	public void open() {

		super.open();

		// Opened from GameScreen2, the list always starts on normal items and the toggle stays
		// available.
		if (this.gameContext instanceof GameScreen2) { // открыл из лобби

			modeToggle.setChecked(false);
			showNormalItems();

		} else {

			// Anywhere else the mode is fixed by online availability and the analytics online
			// flag, and the toggle is hidden.
			if (GameManager.getInstance().isOnlineAvailable() && Analytics.getInstance().onlineMode) {

				modeToggle.setChecked(true);
				showTournamentItems();

			} else {

				modeToggle.setChecked(false);
				showNormalItems();

			}

			modeToggle.setVisible(false);

		}

	}

	@Override
	public void close() {
		super.close();

		GameAssets.getInstance().disposeItemsAtlas();
		GameAssets.getInstance().disposeItemsOnlineAtlas();
		if (!(this.gameContext instanceof GameScreen2)) {
			GameAssets.getInstance().loadItemsAtlas(); // the game screen still shows prizes (results)
		}
	}

	/**
	 * Example: with 7 categories, page 0 shows 0-2, page 1 shows 3-5, and page 2 shows category 6
	 * with its other two rows hidden.
	 */
	private void showPage(int page) {

		int startIndex = page * 3;
		int totalItems = itemIds.size;

		// A page with nothing for its first row is refused and pageIndex is stepped back, so a
		// nextPage past the end leaves the current page shown.
		if (startIndex >= totalItems) { // нет элементов для первой строки
			pageIndex--;
			return;
		}

		prevButton.setVisible(page != 0);
		// Next is offered only while categories remain beyond this page: with 7 categories, page 1
		// has start 3 < 4, while page 2 has start 6, so it stops there.
		nextButton.setVisible(startIndex < totalItems - 3);

		for (int i = 0; i < 3; i++) {

			int id = startIndex + i;

			if (id >= totalItems) { // не хватает даже для одного элемента
				hideRow(i);
			} else {
				fillRow(i, itemIds.get(id));
			}

		}

	}

	private void clearSlots() {
		for (int id = 0; id < 3; id++)
			hideRow(id);
	}

	private void hideRow(int id) {

		for (int i = 0; i < 3; i++) {
			int slotId = id * 3 + i;
			slots[slotId].setVisible(false);
		}

	}

	/**
	 * Fills one grid row with the three items of a category; a category of any other size is
	 * logged and the row is left as it was.
	 */
	private void fillRow(int id, int setId) {

		Array<Item> items = ItemCatalog.getInstance().getItemsInCategory(setId);

		if (items.size != 3) {
			try {
				throw new Exception("Error! items.size != 3 setId=" + setId + " items.size=" + items.size);
			} catch (Exception e) {
				ErrorLogger.log(e);
				e.printStackTrace();
				return;
			}
		}

		for (int i = 0; i < 3; i++) {

			int slotId = id * 3 + i;

			slots[slotId].setVisible(true);
			slots[slotId].setItemData(items.get(i));
		}

	}

	/**
	 * No bound check here; showPage undoes the step when the page would be empty.
	 */
	private void nextPage() {
		pageIndex++;
		showPage(pageIndex);
	}

	/**
	 * Stays on page 0 instead of going negative.
	 */
	private void previousPage() {
		if (pageIndex != 0) {
			pageIndex--;
			showPage(pageIndex);
		}
	}

	/**
	 * A positive x velocity pages back, a negative one pages forward, and zero does nothing.
	 */
	public void onFling(float velocityX) {

		Gdx.app.log("Gdx", "velocityX=" + velocityX);
		if (velocityX > 0) {
			previousPage();
		}

		if (velocityX < 0) {
			nextPage();
		}

	}

}
