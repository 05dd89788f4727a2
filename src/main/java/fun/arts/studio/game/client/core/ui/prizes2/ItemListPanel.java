/*
 * Prize shop panel: a scrolling list of item categories sorted by price, a balance label, and buy
 * and more buttons. open rebuilds the rows and reloads the budget. Each row's check box calls
 * spend to charge or refund its price, and the balance shows what is left. Buying first checks
 * whether anything unselected still fits the remaining money; if so it pulses those rows, blinks
 * the hint and shows a dialog whose button commits anyway. Committing turns each selected category
 * into one random item id from it, stores the ";"-joined list in online or local game state, and
 * hands control to the super game offer.
 */
package fun.arts.studio.game.client.core.ui.prizes2;

import engine.base.GameContext;
import engine.base.LabelButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;

import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.game.core.app.ui.windows.BaseScreen;
import fun.arts.studio.app.core.game.controller.AchievementTracker;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.core.game.logic.data.items.Category;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ItemListPanel extends BaseScreen {
	private Image background;
	private Image bottomLine;
	private LabelButton buyButton;
	private LabelButton moreButton;
	private Label moreLabel;
	private Label balanceLabel;
	private Table table;
	private ScrollPane scrollPane;

	/**
	 * rows mirrors the table's children, and itemCount holds their number after the last rebuild.
	 */
	private ArrayList<ItemRow> rows = new ArrayList<ItemRow>();
	private int itemCount;
	/**
	 * budget is the player's points at the last refresh and spent is what the checked rows cost;
	 * budget - spent is the balance shown.
	 */
	private int budget;
	private int spent = 0;
	private boolean usingMoney = false;

	public ItemListPanel(GameContext context) {
		super(context);

		background = new Image(GameAssets.getInstance().panel);
		bottomLine = new Image(GameAssets.getInstance().bottomLine);
		if (GameAssets.getInstance().isDesign54()) {
			GameAssets.scaleActorsByAxes(background, bottomLine);
		}
		balanceLabel = new Label(Strings.formatMoney(2000), FontCache.getInstance()
				.getStyle(22));

		buyButton = new LabelButton(GameAssets.getInstance().buttonBackground, FontCache.getInstance()
				.getStyle(24));
		buyButton.setText(Strings.getBuyText());

		moreLabel = new Label("есть\nеще", FontCache.getInstance()
				.getStyle(18));

		moreButton = new LabelButton(GameAssets.getInstance().buttonBackground, FontCache.getInstance()
				.getStyle(16));
		moreButton.setText(Strings.getMoreText());

		setWidth(background.getWidth());
		setHeight(background.getHeight());

		addActor(background);
		addActor(bottomLine);
		addActor(balanceLabel);
		addActor(buyButton);
		addActor(moreButton);
		addActor(moreLabel);

		bottomLine.setPosition(getWidth() * 0.5f - bottomLine.getWidth() * 0.5f,
				getHeight() * 0.138f);
		balanceLabel.setPosition(getWidth() * 0.25f - balanceLabel.getWidth()
				* 0.5f, getHeight() * 0.045f);
		// The isDesign54 layout moves the balance label further left.
		if (GameAssets.getInstance().isDesign54()) {
			balanceLabel.setPosition(getWidth() * 0.2f - balanceLabel.getWidth()
					* 0.5f, getHeight() * 0.045f);
		}
		buyButton.setPosition(getWidth() * 0.75f - buyButton.getWidth() * 0.5f,
				getHeight() * 0.03f);
		// The more button sits to the left of the buy button, with a gap of a tenth of its own
		// width.
		moreButton.setPosition(buyButton.getX() - moreButton.getWidth() * 1.1f,
				getHeight() * 0.03f);

		moreLabel.setWrap(true);
		moreLabel.setAlignment(Align.center);
		// The hint label fills the strip from the buy button's right edge to the panel's edge, at
		// the button's height.
		moreLabel.setBounds(buyButton.getRight(), buyButton.getY(), getWidth()
				- buyButton.getRight(), buyButton.getHeight());
		moreLabel.setColor(Color.GREEN);

		table = new Table(GameAssets.getInstance().getSkin());
		scrollPane = new ScrollPane(table);

		// The scroll pane is inset by 1.5% of the width on each side and runs from the bottom line
		// up to 1.5% of the height below the top; only vertical scrolling is allowed.
		float offset = getWidth() * 0.015f;
		scrollPane.setBounds(getX() + offset, bottomLine.getTop(), getWidth()
				- offset * 2, getHeight() - bottomLine.getTop() - getHeight()
				* 0.015f);
		scrollPane.setScrollingDisabled(true, false);
		addActor(scrollPane);

		buyButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				pickItems(true);
			}
		});

		moreButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (getContext() instanceof GameScreen) {
					((GameScreen) getContext()).showResult();
				}
			}
		});
	}

	@Override
	public void open() {
		// Refreshing before opening makes rows and balance current when the panel appears. The
		// hint is hidden on every open and only shows when revealAffordable blinks it.
		refresh();
		super.open();
		moreLabel.setVisible(false);
	}

	private void fillRows() {
		// Online games list type-three categories and others list type-zero ones; the two branches
		// differ only in that source.
		usingMoney = GameManager.getInstance().isOnlineGame();
		if (usingMoney) {
			final IntMap<Category> categories = ItemCatalog.getInstance()
					.getTypeThreeCategories();
			IntArray keys = categories.keys().toArray();
			final Integer[] ikeys = new Integer[keys.size];
			for (int i = 0; i < keys.size; i++) {
				ikeys[i] = keys.get(i);
			}
			// The keys are boxed so Arrays.sort can take a comparator, which orders the categories
			// by ascending price.
			Arrays.sort(ikeys, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return comparePrice((Integer) o1, (Integer) o2);
                }

                public int comparePrice(Integer ikey1, Integer ikey2) {
                    Category a = categories.get(ikey1);
                    Category b = categories.get(ikey2);
                    return a.price - b.price;
                }

            });
			// Clearing both the table and rows before adding keeps them in step; each row receives
			// its category after it is added.
			table.clear();
			rows.clear();
			itemCount = ikeys.length;
			for (int i = 0; i < itemCount; i++) {
				ItemRow row = new ItemRow(this);
				table.row();
				table.add(row).height(Value.prefHeight).left();
				rows.add(row);
				row.setItem(categories.get(ikeys[i]));
			}
		} else {
			final IntMap<Category> categories = ItemCatalog
					.getInstance().getTypeZeroCategories();
			IntArray keys = categories.keys().toArray();
			final Integer[] ikeys = new Integer[keys.size];
			for (int i = 0; i < keys.size; i++) {
				ikeys[i] = keys.get(i);
			}
			Arrays.sort(ikeys, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return comparePrice((Integer) o1, (Integer) o2);
                }

                public int comparePrice(Integer ikey1, Integer ikey2) {
                    Category a = categories.get(ikey1);
                    Category b = categories.get(ikey2);
                    return a.price - b.price;
                }

            });
			table.clear();
			rows.clear();
			itemCount = ikeys.length;
			for (int i = 0; i < itemCount; i++) {
				ItemRow row = new ItemRow(this);
				table.row();
				table.add(row).height(Value.prefHeight).left();
				rows.add(row);
				row.setItem(categories.get(ikeys[i]));
			}
		}
	}

	private void refresh() {
		fillRows();
		spent = 0;
		// spent is zeroed so the balance equals the budget, and every fresh row is unchecked with
		// its mark hidden.
		for (int i = 0; i < itemCount; i++) {
			rows.get(i).deselect();
		}
		// The budget source follows the controller type: AchievementTracker uses the online
		// points, any other uses the local player's points.
		if (GameFlowController.getInstance() instanceof AchievementTracker) {
			budget = OnlineGameState.getInstance().getPoints();
		} else {
			budget = GameState.getInstance().getMePoints();
		}
		balanceLabel.setText(Strings.formatMoney(budget));
	}

	public boolean spend(int points) {
		boolean canSpend = true;
		// A charge is refused if the balance would drop below zero. With budget 2000, spent 1500
		// and points 600 the result is -100, so nothing changes and false is returned. A negative
		// amount is a refund: spent 1500 and points -600 leave spent at 900 and a balance of 1100.
		if (budget - spent - points < 0) {
			canSpend = false;
		} else {
			spent += points;
			balanceLabel.setText(Strings.formatMoney(budget - spent));
		}
		return canSpend;
	}

	/**
	 * Pulses every visible, unchecked row whose price fits the balance and returns true if there
	 * is any. For example, a balance of 500 pulses a 300 row but not a 700 one.
	 */
	private boolean revealAffordable() {
		int money = budget - spent;
		boolean canUnlock = false;
		for (ItemRow row : rows) {
			if (row.isVisible() && !row.isSelected()) {
				if (row.getItem().price <= money) {
					canUnlock = true;
					row.pulse();
					// This runs once per matching row; the clearActions inside restarts the blink
					// instead of stacking copies.
					blinkMoreLabel();
				}
			}
		}
		return canUnlock;
	}

	private void blinkMoreLabel() {
		moreLabel.setVisible(true);
		moreLabel.clearActions();
		// Six half-second dim-and-brighten cycles last six seconds, after which the label hides.
		RepeatAction blink = Actions.repeat(6,
				Actions.sequence(Actions.alpha(0.3f, 0.5f),
						Actions.alpha(1f, 0.5f)));
		moreLabel.addAction(Actions.sequence(blink, Actions.hide()));
	}

	public void pickItems(boolean choose) {
		// With choose true and something still affordable, the method stops here. The dialog's
		// button closes the dialog through onBackPressed and calls again with false, which skips
		// this check and commits the current selection. Outside a GameScreen, nothing is committed
		// on this path.
		if (choose && revealAffordable()) {
			if (getContext() instanceof GameScreen) {
				final GameScreen screen = (GameScreen) getContext();
				screen.showPrizeDialog(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						screen.onBackPressed();
						pickItems(false);
					}
				});
			}
			return;
		}

		// Under AchievementTracker the selection is saved to online state. Otherwise it goes to
		// GameManager and local state, together with a reset question id, cleared symbols and a
		// state code.
		if (GameFlowController.getInstance() instanceof AchievementTracker) {
			OnlineGameState.getInstance().setSelectedPrizes(selectedIds())
					.save();
		} else {
			GameManager.getInstance().selectedPrizes = selectedIds();
			GameState.getInstance().setQuestionId(-1);
			GameState.getInstance().clearSymbols();
			GameState.getInstance().setState(7).setSelectedPrizes(GameManager.getInstance().selectedPrizes)
					.save();
		}
		// The panel closes and the super game is offered only when the context is a GameScreen.
		if (getContext() instanceof GameScreen) {
			GameFlowController.getInstance().offerSuperGame();
			close();
		}
	}

	private String selectedIds() {
		String result = "";
		// Each checked row contributes one random item from its category; for example, two checked
		// rows give "a;b" of two item ids, and no selection gives an empty string. Every commit
		// draws again, so the same selection may yield different items.
		for (ItemRow row : rows) {
			if (row.isVisible() && row.isSelected()) {
				if (!result.isEmpty()) {
					result += ";";
				}
				int index = row.getItem().id;
				Item item = ItemCatalog.getInstance()
						.getRandomItemInCategory(index);
				result += item.id + "";
			}
		}
		return result;
	}
}
