/*
 * A popup panel that lists stored players who are not in any of the three slots, followed by one
 * empty card for creating a new player. TroikaScreen calls showForSlot with the slot index and the
 * slot's centre x; this places the pointer arrow and rebuilds the cards. Clicking a filled card
 * calls handleSlotClick, which writes that player's id into the slot, saves, reloads the slots on
 * the parent screen and hides the panel. If a saved game exists, a dialog must be confirmed first,
 * and confirming resets the saved GameState. The field selectedIndex holds the edited slot, or -1
 * while the panel is hidden.
 */
package fun.arts.studio.game.client.core.ui.menus;

import engine.base.LabelButton;
import engine.base.StringUtils;
import engine.base.WrappedLabel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.client.game.core.listeners.PlayerEditListener;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.core.game.logic.data.Avatar;
import fun.arts.studio.core.game.logic.data.players.GameState;
import fun.arts.studio.core.game.logic.data.players.PlayerData;
import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.game.core.app.ui.windows.DialogBox;

import java.util.Arrays;
import java.util.List;

public class PlayerSlotsGroup extends WidgetGroup {
	
	private GameScreen2 screen;
	/**
	 * -1 means no slot is being edited: the select action writes nothing in that case, and
	 * TroikaScreen compares against it to toggle the panel.
	 */
	private int selectedIndex = -1;
	private Image background;
	private Image arrowImage;
	private Table rowTable;
	private ScrollPane scrollPane;
	private TroikaScreen parentScreen;
	
	public PlayerSlotsGroup(TroikaScreen parentScreen, GameScreen2 screen) {
		this.parentScreen = parentScreen;
		this.screen = screen;
		background = new Image(GameAssets.getInstance().panelPlayers);
		addActor(background);
		setWidth(background.getWidth());
		setHeight(background.getHeight());
		arrowImage = new Image(GameAssets.getInstance().panelPlayersArrow);
		rowTable = new Table(GameAssets.getInstance().getSkin());
		scrollPane = new ScrollPane(rowTable);
		// The scroll pane is inset on the left, right and top by 1.5% of the panel width; a panel
		// 800 wide gives padSize 12 and a pane 776 wide.
		float padSize = getWidth() * 0.015f;
		scrollPane.setBounds(getX() + padSize, getY(), getWidth() - padSize * 2, getHeight() - padSize);
		// Vertical scrolling is disabled and horizontal scrolling stays on; cards are added with
		// no row() call, so they form a single row that scrolls sideways.
		scrollPane.setScrollingDisabled(false, true);
		addActor(background);
		addActor(arrowImage);
		addActor(scrollPane);
	}
	
	public void showForSlot(int index, float x) {
		selectedIndex = index;
		float arrowX, arrowY;
		// Converts the slot centre from parent coordinates into this group's local coordinates and
		// centres the arrow on it; slot centre 400, group x 100 and arrow width 40 give 280.
		arrowX = x - getX() - arrowImage.getWidth() * 0.5f;
		// Places the arrow at the panel's top edge, with three quarters of its height above the
		// panel.
		arrowY = getHeight() - arrowImage.getHeight() * 0.25f;
		arrowImage.setPosition(arrowX, arrowY);
		setVisible(true);
		fillRows();
	}
	
	// Lists every stored player not already in a slot, followed by an empty "add" row
	private void fillRows() {
		// Removes the previous cards so that repeated calls do not add them a second time.
		rowTable.clearChildren();
		int[] slots = PlayerStorage.getInstance().getPlayerIds();
		// Only the first three ids are read, so getPlayerIds must return at least three entries.
		List<Integer> slot = Arrays.asList(new Integer[]{slots[0], slots[1], slots[2]});
		PlayerRow element;
		for (PlayerData record : PlayerStorage.getInstance().getPlayers()) {
			// Players already in any slot are skipped, including the one in the slot being edited.
			if (!slot.contains(record.getId())) {
				element = new PlayerRow(this, screen);
				element.setRecord(record);
				rowTable.add(element).center().padRight(8);
			}
		}
		// This card gets no record, so it stays in add mode and a click opens the player editor.
		element = new PlayerRow(this, screen);
		rowTable.add(element).center().padRight(8);
	}

	public void handleSlotClick(final PlayerData playerData) {
		// This Action serves only as a callback: act is called directly, either at once or after
		// the dialog is confirmed, and delta is ignored.
		final Action selectAction = new Action() {
			@Override
			public boolean act(float delta) {
				// If the panel was hidden in the meantime, selectedIndex is -1 and no slot is
				// changed.
				if (selectedIndex > -1) {
					PlayerStorage.getInstance().getPlayerIds()[selectedIndex] = playerData.getId();
					PlayerStorage.getInstance().save();
					// The slots are reloaded before hide(), which clears selectedIndex once it has
					// been used.
					parentScreen.loadSlots();
					hide();
				}
				return true;
			}
		};
		// A state above -1 means a saved game exists, so changing the trio needs confirmation; if
		// the dialog is not confirmed, nothing changes.
		if (GameState.getInstance().getState() > -1) {
			final DialogBox dialog = screen.getDialogBox();
			dialog.setMessage("При редактировании тройки игроков текущий прогресс игры будет удален. Удалить?");
			dialog.setConfirmListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					dialog.close();
					// The saved game is reset and saved before the buttons are refreshed, so
					// updateButtons sees the reset state.
					GameState.getInstance().reset().save();
					parentScreen.updateButtons();
					selectAction.act(.1f);
				}
			});
			dialog.open();
		} else selectAction.act(.1f);
	}
	
	/**
	 * Clearing the index lets the next click on any slot open the panel again.
	 */
	public void hide() {
		selectedIndex = -1;
		setVisible(false);
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * A single player card. It starts in add mode, with the plus button and the caption "add".
	 * setRecord switches it to record mode, with a name, a caption column and a number column.
	 */
	private class PlayerRow extends WidgetGroup {
		
		private Image background, avatarImage;
		private LabelButton editButton, addButton;
		private Label nameLabel, statsLabel; private WrappedLabel nameField;
		private PlayerData playerData;
		private PlayerSlotsGroup parentList;
		private GameScreen2 screen;
		private float padding, nameMaxWidth;
		
		public PlayerRow(PlayerSlotsGroup parentList, GameScreen2 screen) {
			this.parentList = parentList;
			this.screen = screen;
			String statsText = "игр:\n";
			statsText += "побед:\n";
			statsText += "рекорд:\n";
			statsText += "призов:\n";
			background = new Image(GameAssets.getInstance().panelPlayersItem);
			avatarImage = new Image(GameAssets.getInstance().playerPanel);
			editButton = new LabelButton(GameAssets.getInstance().playerItemEdit);
			addButton = new LabelButton(GameAssets.getInstance().panelPlayersPlus);
			nameLabel = new Label(statsText, FontCache.getInstance().getStyle(14, Color.WHITE, false));
			// This style is built only for the characters x, the digits and newline, which covers
			// the numbers written by setStats.
			statsLabel = new Label("0\n0\n0\n0\n", FontCache.getInstance().getStyle(14, Color.WHITE, false, "x0123456789\n"));
			nameField = new WrappedLabel("Добавить", FontCache.getInstance().getStyle(14, Color.WHITE, false));
			// Inner padding is 3.5% of the card background width; a background 200 wide gives 7.
			padding = background.getWidth() * 0.035f;
			// Layout: the edit button sits at the bottom right, the avatar is lifted by 20% of the
			// button height, and the background is centred over the avatar, starting at 60% of the
			// avatar's height so the two overlap.
			editButton.setPosition(background.getWidth() - editButton.getWidth(), 0);
			avatarImage.setPosition(0, editButton.getHeight() * 0.2f);
			background.setPosition(avatarImage.getWidth() * 0.5f - background.getWidth() * 0.5f, avatarImage.getY() + avatarImage.getHeight() * 0.6f);
			addButton.setPosition(background.getX(Align.center), background.getY(Align.center), Align.center);
			nameField.setBounds(avatarImage.getX(), avatarImage.getY(), avatarImage.getWidth(), avatarImage.getHeight());
			nameField.setAlignment(Align.center);
			nameMaxWidth = avatarImage.getWidth() * 0.9f;
			setWidth(avatarImage.getWidth());
			// The row height reaches the top of the background, so the Table reserves room for
			// both the avatar and the background.
			setHeight(background.getY(Align.top));
			nameLabel.setPosition(background.getX() + padding, background.getY(Align.center) - padding - nameLabel.getPrefHeight() * 0.5f);
			nameLabel.setAlignment(Align.topLeft);
			statsLabel.setPosition(background.getX() + background.getWidth(), background.getY(Align.center) - padding - nameLabel.getPrefHeight() * 0.5f);
			statsLabel.setAlignment(Align.topLeft, Align.right);
			addActor(background);
			addActor(avatarImage);
			addActor(nameLabel);
			addActor(statsLabel);
			addActor(nameField);
			addActor(addButton);
			addActor(editButton);
			nameLabel.setVisible(false);
			statsLabel.setVisible(false);
			editButton.setVisible(false);
			// These labels ignore touches, so clicks pass through to the background and add-button
			// listeners beneath them.
			nameLabel.setTouchable(Touchable.disabled);
			statsLabel.setTouchable(Touchable.disabled);
			nameField.setTouchable(Touchable.disabled);
			addClickListeners();
		}
		
		private void addClickListeners() {
			// One listener is shared by the plus button and the background. It hides the main
			// panel, opens the name editor, and restores the panel on both save and cancel. On
			// save it stores a new player and rebuilds the list, where that player now appears as
			// a card.
			ClickListener listener = new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					screen.requestName().setListener(new PlayerEditListener() {
						@Override
						public void onSaved(Avatar avatar, String name) {
							screen.getMainPanel().setVisible(true);
							PlayerData playerData = new PlayerData();
							playerData.setName(name);
							playerData.setAvatar(avatar);
							PlayerStorage.getInstance().addPlayer(playerData);
							parentList.fillRows();
						}
						
						@Override
						public void onCancelled() {
							screen.getMainPanel().setVisible(true);
						}
					});
					screen.getMainPanel().setVisible(false);
					screen.openPlayerEditor();
				}
			};
			addButton.addListener(listener);
			background.addListener(listener);
		}
		
		/**
		 * Switches the card to record mode: it hides the plus button and shows the caption and
		 * number columns.
		 */
		public void setStats(int games, int wins, int record, int awards) { 
			addButton.setVisible(false);
			nameLabel.setVisible(true);
			statsLabel.setVisible(true);
			String statsText = games + "\n";
			statsText += wins + "\n";
			statsText += record + "\n";
			statsText += awards;
			statsLabel.setText(statsText);
			// Right-aligns the numbers inside the background; background x 10, width 200, text
			// width 30 and padding 7 give x 173.
			float nameX = background.getX() + background.getWidth() - statsLabel.getPrefWidth() - padding;
			statsLabel.setPosition(nameX, statsLabel.getY());
		}
		
		public void setRecord(PlayerData playerData) {
			this.playerData = playerData;
			setStats(playerData.getGames(), playerData.getWins(), playerData.getMaxPoints(), playerData.getPrizes());
			// The first player shows the name from the wheel GameState's getMe(); other players
			// show their stored name.
			setName(playerData.isFirstPlayer() ? fun.arts.studio.wheel.game.core.GameState.getInstance().getMe().name : playerData.getName());
			ClickListener listener = new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					parentList.handleSlotClick(PlayerRow.this.playerData);
				}
			};
			// Removing the background's editor listener makes a click on a filled card select the
			// player instead of opening the editor.
			background.clearListeners();
			background.addListener(listener);
		}

		// Shows the name on the label, shortening it and then squeezing the font if it does not fit
		@Override
		public void setName(String name) {
			// Resets the horizontal scale so that squeezing from an earlier name does not carry
			// over.
			nameField.setFontScaleX(1f);
			applyNameStyle(name);
			nameField.setText(name);
			// If the name is too wide, it is first shortened. If it still does not fit, the font
			// is scaled on x by maxWidth / prefWidth; a limit of 90 and a width of 120 give 0.75.
			if (nameField.getPrefWidth() > nameMaxWidth) {
				name = GameManager.shortenName(name);
				applyNameStyle(name);
				nameField.setText(name);
				if (nameField.getPrefWidth() > nameMaxWidth) nameField.setFontScaleX(nameMaxWidth / nameField.getPrefWidth());
			}
		}
		
		// Switches to a font that contains every character of the name
		private void applyNameStyle(String name) {
			// A new style is requested only when the current one lacks a character of the name and
			// its character set differs from the one collected for that name.
			if (!StringUtils.containsAllChars(nameField.getStyle().characters, name)) {
				String characters = FontCache.collectCharacters(name);
				if (nameField.getStyle().characters == null || !nameField.getStyle().characters.equals(characters)) {
					nameField.setStyle(FontCache.getInstance().getStyle(20, Color.WHITE, false, characters));
				}
			}
		}
		
		/**
		 * The preferred size equals the fixed size set in the constructor, so the Table lays each
		 * card out at that size.
		 */
		@Override
		public float getPrefWidth() {
			return super.getWidth();
		}
		
		@Override
		public float getPrefHeight() {
			return super.getHeight();
		}

	}

}
