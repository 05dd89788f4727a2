/*
 * A menu screen for choosing a trio of players. It shows three ScorePanel slots; clicking a slot
 * toggles a PlayerSlotsGroup beneath it, and that group writes the chosen player back and calls
 * loadSlots and updateButtons. The play button starts the game, and the new-game button first
 * resets the saved GameState. open() hides the slots and fills and reveals them in appearAction.
 */
package fun.arts.studio.game.client.core.ui.menus;

import engine.base.GameContext;
import engine.base.LabelButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.core.game.logic.data.players.GameState;
import fun.arts.studio.core.game.logic.data.players.PlayerData;
import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.game.core.app.ui.windows.BaseScreen;

public class TroikaScreen extends BaseScreen {
	
	private Image background = new Image(GameAssets.getInstance().panel);
	private Label titleLabel;
	private LabelButton centerButton, rightButton;
	private PlayerSlotsGroup playerList;
	private ScorePanel[] slots = new ScorePanel[3];
	
	public TroikaScreen(final GameContext context) {
		super(context, true);
		// The background is scaled before its size is read, so the screen size follows the scaled
		// panel.
		if (GameAssets.getInstance().isDesign54()) GameAssets.scaleActor(background);
		setWidth(background.getWidth());
		setHeight(background.getHeight());
		titleLabel = new Label("ТРОЙКА ИГРОКОВ", FontCache.getInstance().getStyle(26));
		titleLabel.setPosition(getWidth() * 0.5f - titleLabel.getWidth() * 0.5f, getHeight() - titleLabel.getHeight() * 1.25f);
		centerButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(26));
		centerButton.setText(Strings.getPlayText());
		centerButton.setPosition(getWidth() * 0.5f - centerButton.getWidth() * 0.5f, centerButton.getHeight() * .35f);
		rightButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(26));
		rightButton.setText(Strings.getNewGameText());
		// This button is centred at a quarter of the width, to the left of where updateButtons
		// moves the play button.
		rightButton.setPosition(getWidth() * 0.25f - centerButton.getWidth() * 0.5f, centerButton.getHeight() * .35f);
		addActor(background);
		addActor(titleLabel);
		addActor(centerButton);
		addActor(rightButton);
		ScorePanel slotPanel;
		for (int i = 0; i < 3; i++) {
			slotPanel = new ScorePanel(context);
			// The slots are centred at 20%, 50% and 80% of the width and at 70% of the height; i =
			// 2 gives 0.2 + 0.6 = 0.8.
			slotPanel.setPosition(getWidth() * (0.2f + 0.3f * i) - slotPanel.getWidth() * 0.5f, getHeight() * 0.7f - slotPanel.getHeight() * 0.5f);
			addActor(slotPanel);
			slots[i] = slotPanel;
			final int slotIndex = i;
			slotPanel.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					onSlotSelected(slotIndex);
				}
			});
		}
		// The context must be a GameScreen2, because the group uses it for the dialog box and the
		// player editor.
		playerList = new PlayerSlotsGroup(this, (GameScreen2)context);
		playerList.setPosition(getWidth() * 0.5f - playerList.getWidth() * 0.5f, getWidth() * 0.02f);
		addActor(playerList);
		// Starting hidden also sets selectedIndex to -1, so the first slot click opens the list.
		playerList.hide();
		centerButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
				startGame();
			}
		});
		rightButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// This path discards saved progress before starting, whereas the play button
				// starts without resetting.
				GameState.getInstance().reset().save();
				startGame();
			}
		});
	}
	
	/**
	 * Passes a one-step sequence to showActionScreen; when that step acts, it posts showRound to
	 * run later on the application thread instead of calling it inside act.
	 */
	private void startGame() {
		close();
		final SequenceAction action = Actions.sequence();
		action.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						GameManager.getInstance().getGame().showRound();
					}
				});
				return true;
			}
		});
		GameManager.getInstance().getGame().showActionScreen(action);
	}

	/**
	 * Clicking the slot already being edited closes the list; clicking any other slot moves the
	 * arrow to that slot and rebuilds the list.
	 */
	private void onSlotSelected(int index) {
		if (index == playerList.getSelectedIndex()) playerList.hide();
		else playerList.showForSlot(index, slots[index].getX(Align.center));
	}
	
	@Override
	public void open() {
		// The slots stay hidden until this action runs, then they are loaded from storage and
		// shown together.
		appearAction = new Action() {
			@Override
			public boolean act(float delta) {
				loadSlots();
				for (int i = 0; i < 3; i++) {
					slots[i].setVisible(true);
				}
				return true;
			}
		};
		for (int i = 0; i < 3; i++) {
			slots[i].setVisible(false);
		}
		playerList.hide();
		updateButtons();
		super.open();
	}
	
	// The new-game button is only offered while a saved game exists
	public void updateButtons() {
		// With a saved game, both buttons show and play moves to 75% of the width; otherwise play
		// is centred and alone.
		if (GameState.getInstance().getState() > -1) {
			rightButton.setVisible(true);
			centerButton.setPosition(getWidth() * 0.75f - centerButton.getWidth() * 0.5f, centerButton.getY());
		} else {
			rightButton.setVisible(false);
			centerButton.setPosition(getWidth() * 0.5f - centerButton.getWidth() * 0.5f, centerButton.getY());
		}
	}
	
	/**
	 * Fills the three slot panels from the stored id array, in slot order.
	 */
	public void loadSlots() {
		int[] slots = PlayerStorage.getInstance().getPlayerIds();
		PlayerData slot = PlayerStorage.getInstance().getPlayer(slots[0]);
		if (slot == null) {
			// Fall back to the default players when the first stored one is missing
			slots = new int[] {1, 2, 3};
			// The fallback replaces only this local array; the stored ids are not changed.
			slot = PlayerStorage.getInstance().getPlayer(slots[0]);
		}
		this.slots[0].setPlayer(slot);
		slot = PlayerStorage.getInstance().getPlayer(slots[1]);
		this.slots[1].setPlayer(slot);
		slot = PlayerStorage.getInstance().getPlayer(slots[2]);
		this.slots[2].setPlayer(slot);
	}
	
}
