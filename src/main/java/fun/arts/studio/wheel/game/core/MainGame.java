/*
 * Top-level game that owns every screen and switches between them. Each show method creates its
 * screen on first use and reuses it later, so a screen keeps its fields between visits. showBoard
 * and showRound also set GameManager's multiplayer flag, which decides whether the single-player
 * GameState answers from its own fields or from the core logic state. showFinal goes through the
 * loading screen, which runs a queued action that opens the final screen.
 */
package fun.arts.studio.wheel.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import java.util.ArrayList;

import engine.base.ErrorLogger;
import engine.base.GameContext;
import engine.base.ScreenGame;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.data.ResourceManager;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.AltGameScreen;
import fun.arts.studio.wheel.game.core.screens.FinalScreen;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;
import fun.arts.studio.wheel.game.core.screens.LoadingScreen;
import fun.arts.studio.wheel.game.core.screens.ResultScreen;
import fun.arts.studio.wheel.game.core.screens.SplashScreen;

public class MainGame extends ScreenGame {
	
	/**
	 * All screen fields start null and are filled by their matching show method.
	 */
	private SplashScreen menuScreen;
    private LoadingScreen actionScreen;
	private GameScreen2 lobbyScreen;
	private GameScreen boardScreen;
	private ResultScreen resultScreen;
	private AltGameScreen roundScreen;
	private FinalScreen finalScreen;
	/**
	 * Holds at most one gift list that arrived before the lobby screen existed.
	 */
	private ArrayList<Item> pendingGifts;

	/**
	 * The design size goes into GameAssets statics before create() runs. Registering with
	 * GameManager lets other classes reach this game and its preferences.
	 */
	public MainGame(int designWidth, int  designHeight) {
		super();
		GameAssets.designWidth = designWidth;
		GameAssets.designHeight  = designHeight;


        GameManager.getInstance().setMainGame(this);
    }


	@Override
    public void create() {
		super.create();
        GameAssets.getInstance();
		GameAssets.getInstance().updateScreenMetrics();

        // A loading failure is logged and the menu is still shown.
        try {
            ResourceManager.getInstance().load();

			ItemCatalog.getInstance().loadCatalog();

		} catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }

		showMenu();
	}
	
	public void showActionScreen(SequenceAction action) {
		// The action is handed over before setScreen so the loading screen has it when it becomes
		// active.
		if(actionScreen == null) actionScreen = new LoadingScreen(this);
		actionScreen.setPendingAction(action);
		setScreen(actionScreen);
	}	
	
	public void showMenu () {
		if(menuScreen == null) menuScreen = new SplashScreen(this);
		setScreen(menuScreen);
	}

	
	public void showLobby() {
		if(lobbyScreen == null) lobbyScreen = new GameScreen2(this);
		setScreen(lobbyScreen);
		// Waiting gifts are shown after the lobby becomes the screen and then dropped, so they
		// appear only once.
		if (pendingGifts != null) {
			lobbyScreen.showGifts(pendingGifts);
			pendingGifts = null;
		}
	}
	
	public void showBoard() {
        // The board screen is the single-player path, so multiplayer mode is switched off before
        // it is shown.
        GameManager.getInstance().setMultiplayerMode(false);
        if(boardScreen == null) boardScreen = new GameScreen(this);
		setScreen(boardScreen);
	}
	
	public void showResult(boolean won, boolean hasBonus) {
		if(resultScreen == null) resultScreen = new ResultScreen(this);
		resultScreen.setWon(won);
		resultScreen.setHasBonus(hasBonus);
		setScreen(resultScreen);
	}

	public void showRound() {
        // The round screen runs in multiplayer mode, so getters in the single-player GameState
        // then read the core logic state.
        GameManager.getInstance().setMultiplayerMode(true);
		if(roundScreen == null) roundScreen = new AltGameScreen(this);
		setScreen(roundScreen);
	}

	public void showFinal() {
		// already on the way to (or on) the online screen: PlayServicesHandler calls again from each bot's send callback
		if (GameManager.getInstance().isOnlineGame()) return;
		// The flag is set before the transition starts, so repeated calls return at the guard
		// above.
		GameManager.getInstance().setOnlineGame(true);
		SequenceAction sa = Actions.sequence();
		sa.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				// The final screen is built when the loading screen runs this action, not when
				// showFinal is called.
				if (finalScreen == null) finalScreen = new FinalScreen(MainGame.this);
				// setScreen is posted to run on a later frame rather than switching screens inside
				// the loading screen's own act.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						setScreen(finalScreen);
					}
				});
				// Returning true ends the action after a single run.
				return true;
			}
		});
		showActionScreen(sa);
	}

	@Override
	public void dispose() {
		Gdx.app.log("Gdx", "dispose");
		super.dispose();
	}

	/** Gifts may arrive before the lobby exists (assets still loading): they wait for it. */
	public void showGifts(ArrayList<Item> items) {
		// A second call before the lobby exists replaces the earlier waiting list.
		if (lobbyScreen == null) {
			pendingGifts = items;
			return;
		}
		lobbyScreen.showGifts(items);
	}

	public GameScreen2 getLobbyScreen() {
		return lobbyScreen;
	}

	public GameScreen getBoardScreen() {
		return boardScreen;
	}

	public AltGameScreen getRoundScreen() {
		return roundScreen;
	}

	public FinalScreen getFinalScreen() {
		return finalScreen;
	}

	public Stage getStage() {
		// If the current screen is not a GameContext, this uses the board screen's stage, so the
		// board screen must have been created by then.
		return (getScreen() instanceof GameContext) ? ((GameContext)getScreen()).getStage() : getBoardScreen().getStage();
	}

}
