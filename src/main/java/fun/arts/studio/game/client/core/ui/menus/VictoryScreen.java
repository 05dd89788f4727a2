/*
 * A win screen shown at the end of a game. open() hides the dynamic parts and starts an endless
 * pulse on the glow image. appearAction drops the badge from scale 4 to 1, then shakes the screen
 * root. It reads the winner from the GameScreen info bar, records results in multiplayer mode,
 * shows the score and clears the saved game. The continue button calls finish, which may show a
 * rewarded ad, returns to the lobby, closes the screen and, when the platform is enabled, requests
 * an achievement sync.
 */
package fun.arts.studio.game.client.core.ui.menus;

import engine.base.GameContext;
import engine.base.LabelButton;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.wheel.game.core.manager.AppSettings;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.core.game.logic.data.players.GameState;
import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.game.core.app.ui.windows.BaseScreen;

public class VictoryScreen extends BaseScreen {
	private Image background = new Image(GameAssets.getInstance().panel);
	private Image scoreBadge;
	private Image pulseImage;
	private Label scoreLabel;
	private Label playerNameLabel;
	private Label titleLabel = new Label("ПОБЕДА!", FontCache.getInstance().getStyle(24));
	private LabelButton nextButton;
	/**
	 * Set inside the appear action; showScore reads it, so it can run only after that assignment.
	 */
	private PlayerData currentPlayer;
	
	public VictoryScreen(final GameContext context) {
		super(context);
		titleLabel.setAlignment(Align.center);
		playerNameLabel = new Label("Игрок1", FontCache.getInstance().getStyle(24));
		scoreLabel = new Label("Очков: 1000", FontCache.getInstance().getStyle(24));
		scoreBadge = new Image(GameAssets.getInstance().roundInfo);
		pulseImage = new Image(GameAssets.getInstance().roundInfoGlow);
		nextButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
		nextButton.setText(Strings.getContinueText());
		setWidth(background.getWidth());
		setHeight(background.getHeight());
		titleLabel.setPosition(getWidth() * 0.5f - titleLabel.getWidth() * 0.5f, getHeight() - titleLabel.getHeight() * 1.2f);
		pulseImage.setPosition(getWidth() * 0.5f - pulseImage.getWidth() * 0.5f, getHeight() * 0.65f - pulseImage.getHeight() * 0.5f);
		scoreBadge.setPosition(getWidth() * 0.5f - scoreBadge.getWidth() * 0.5f, getHeight() * 0.65f - scoreBadge.getHeight() * 0.5f);
		// This centres on the label's initial size; the appear action centres it again using the
		// width of the real name.
		playerNameLabel.setPosition(scoreBadge.getX() + scoreBadge.getWidth() * 0.5f - playerNameLabel.getWidth() * 0.5f, scoreBadge.getY() + scoreBadge.getHeight() * 0.5f - playerNameLabel.getHeight() * 0.5f);
		nextButton.setPosition(getWidth() * 0.5f - nextButton.getWidth() * 0.5f, getHeight() * 0.2f - nextButton.getHeight() * 0.5f);
		addActor(background);
		addActor(titleLabel);
		addActor(pulseImage);
		addActor(scoreBadge);
		addActor(playerNameLabel);
		addActor(nextButton);
		addActor(scoreLabel);
		// Moving the origins to the image centres makes the scale actions grow and shrink around
		// the middle; with an origin of 0, an image 200 wide gets an origin of 100.
		pulseImage.setOriginX(pulseImage.getOriginX() + pulseImage.getWidth() * 0.5f);
		pulseImage.setOriginY(pulseImage.getOriginY() + pulseImage.getHeight() * 0.5f);
		scoreBadge.setOriginX(scoreBadge.getOriginX() + scoreBadge.getWidth() * 0.5f);
		scoreBadge.setOriginY(scoreBadge.getOriginY() + scoreBadge.getHeight() * 0.5f);
		appearAction = new Action() {
			@Override
			public boolean act(float delta) {
				// The badge drops in from a large scale, then the screen shakes on impact
				scoreBadge.setVisible(true);
				// The exp5In curve starts slowly and ends fast, so the badge seems to fall onto
				// the panel over 0.5 s.
				scoreBadge.setScale(4f);
				// The second step of the sequence runs only after the scale reaches 1, so the
				// shake and the reveal follow the impact.
				scoreBadge.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.5f, Interpolation.exp5In), new Action() {
					@Override
					public boolean act(float delta) {
						// Up 10, down 20, up 10 over 0.3 s; the moves add to zero, so the root
						// returns to its place.
						context.getScreenRoot().addAction(Actions.sequence(Actions.moveBy(0, 10, 0.1f), Actions.moveBy(0, -20, 0.1f), Actions.moveBy(0, 10, 0.1f)));
						playerNameLabel.setVisible(true);
						pulseImage.setVisible(true);
						// The context must be a GameScreen here, and its info bar supplies the
						// winner and the list of players.
						GameScreen gameScreen = (GameScreen) getContext();
						currentPlayer = gameScreen.getInfoBar().getCurrentPlayer();
						playerNameLabel.setText(currentPlayer.name);
						playerNameLabel.setPosition(scoreBadge.getX() + scoreBadge.getWidth() * 0.5f - playerNameLabel.getPrefWidth() * 0.5f, playerNameLabel.getY());
						if (GameManager.getInstance().isMultiplayerMode()) {
							// The winner is recorded as a win with its points. Every other
							// info-bar player whose storageId differs gets a loss with 0 points,
							// so the winner is never recorded twice.
							PlayerStorage.getInstance().getPlayer(currentPlayer.storageId).recordGame(true, currentPlayer.getPoints(), false);
							for (PlayerData playerData : gameScreen.getInfoBar().getPlayers()) {
								if (currentPlayer.storageId != playerData.storageId) PlayerStorage.getInstance().getPlayer(playerData.storageId).recordGame(false, 0, false);
							}
						}
						showScore();
						// The saved game is cleared only in multiplayer mode, after the results
						// are recorded.
						if (GameManager.getInstance().isMultiplayerMode()) GameState.getInstance().reset().save();
						return true;
					}
				}));
				return true;
			}
		};
		initListeners();
	}
	
	private void initListeners() {
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				finish();
			}
		});
	}
	
	private void showScore() {
		scoreLabel.setVisible(true);
		scoreLabel.setText("Очки: " + currentPlayer.getPoints());
		// Centres the score between the top of the continue button and the bottom of the badge;
		// with 150 and 350, y is 250.
		scoreLabel.setPosition(getWidth() * 0.5f, nextButton.getTop() + (scoreBadge.getY() - nextButton.getTop()) * 0.5f, Align.center);
	}
	
	@Override
	public void open() {
		super.open();
		// These parts stay hidden until the appear action shows them after the badge lands.
		scoreLabel.setVisible(false);
		playerNameLabel.setVisible(false);
		scoreBadge.setVisible(false);
		// Clearing old actions first stops the forever loops from stacking when the screen is
		// reopened; each pulse cycle lasts 1 s, between scales 1.1 and 0.9.
		pulseImage.clearActions();
		pulseImage.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.5f), Actions.scaleTo(0.9f, 0.9f, 0.5f))));
		pulseImage.setVisible(false);
	}
	
	public void finish() {
		// The ad is attempted only when the setting is on and a rewarded ad object exists;
		// showIfLoaded decides whether it appears.
		if (AppSettings.getInstance().finishHandlerEnabled && gameContext.getGame().getRewardedAd() != null) getContext().getGame().getRewardedAd().showIfLoaded();
		GameManager.getInstance().getGame().showLobby();
		close();
		// The sync is requested after the screen closes, and only when the platform is enabled.
		if (GameManager.getInstance().isPlatformEnabled()) GameManager.getInstance().getAchievementClient().requestSync(0);
	}

}
