/*
 * Builds a fixed-size panel from a background image with three labelled buttons (settings, start
 * over, play) and forwards each click to the screen passed to the constructor. The constructor
 * sizes the panel from the background, places the buttons relative to that size, attaches click
 * handlers and only then adds the actors. A play click also queues a one-shot stage action that
 * shows the interstitial ad through a runnable posted to the application.
 */
package fun.arts.studio.game.app.core.ui.dialogs.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.GameButton;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;

public class ControlPanel extends WidgetGroup {

    /**
     * Target of all three button clicks; the panel keeps no game state of its own.
     */
    private GameScreen2 listener;

    private Image background;
    private GameButton settingsButton;
    private GameButton newGameButton;
    private GameButton playButton;

    public ControlPanel(GameScreen2 listener) {
        this.listener = listener;

        background = new Image(GameAssets.getInstance().buttonSingle);
        settingsButton = new GameButton(GameAssets.getInstance().miniButtonSettings, FontCache.getInstance().getStyle(11));
        settingsButton.setText("Настройки");
        newGameButton = new GameButton(GameAssets.getInstance().miniButtonReset, FontCache.getInstance().getStyle(12));
        newGameButton.setText("Заново");
        playButton = new GameButton(GameAssets.getInstance().miniButtonPlay, FontCache.getInstance().getStyle(12));
        playButton.setText("Играть");

        // The panel takes the background's size, and this must come before layoutButtons, which
        // reads getWidth and getHeight.
        setWidth(background.getWidth());
        setHeight(background.getHeight());

        layoutButtons();
        bindListeners();
        // Actors are drawn in the order added, so the background goes first and sits under the
        // buttons.
        addActor(background);
        addActor(settingsButton);
        addActor(newGameButton);
        addActor(playButton);

        // The group itself ignores touches and only its children receive them.
        setTouchable(Touchable.childrenOnly);
    }

    private void layoutButtons() {
        // Both margins come from the background width: at a width of 300, dx is 18 and dy is 12.
        float dx = 0.06f * background.getWidth();
        float dy = 0.04f * background.getWidth();

        // set items on the background image
        settingsButton.setPosition(getWidth() - settingsButton.getWidth() - dx, getHeight() - settingsButton.getHeight() - dy);
        // The start-over button goes near the bottom-left corner, with x taken from dy and y from
        // dx (12 and 18 at a width of 300).
        newGameButton.setPosition(dy, dx);
        // Shares the settings button's x so the play button sits in the bottom-right, directly
        // below it.
        playButton.setPosition(settingsButton.getX(), dx);
    }

    private void bindListeners() {
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.play();

                // The stage runs the sequence on its next act; its single action returns true, so
                // it finishes after one run.
                SequenceAction loadAd = Actions.sequence();
                loadAd.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        // The ad call is deferred to a runnable posted to the application rather
                        // than made inside the stage's act pass.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameManager.getInstance().getGame().getInterstitialAd().show();
                            }
                        });
                        return true;
                    }
                });
                GameManager.getInstance().getGame().getStage().addAction(loadAd);
            }
        });
        newGameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.startOver();
            }
        });
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.openSettings();
            }
        });
    }

    /**
     * Preferred size equals the actual size, so a parent layout keeps the panel at the
     * background's dimensions.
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
