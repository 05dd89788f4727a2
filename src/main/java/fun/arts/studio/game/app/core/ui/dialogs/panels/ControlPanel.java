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
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.screens.GameScreen2;

public class ControlPanel extends WidgetGroup {

    private GameScreen2 listener;

    private Image background;
    private GameButton restartButton;
    private GameButton menuButton;
    private GameButton adButton;

    public ControlPanel(GameScreen2 listener) {
        this.listener = listener;

        background = new Image(GameAssets.getInstance().buttonSingle);
        restartButton = new GameButton(GameAssets.getInstance().miniButtonSettings);
        menuButton = new GameButton(GameAssets.getInstance().miniButtonReset);
        adButton = new GameButton(GameAssets.getInstance().miniButtonPlay);

        setWidth(background.getWidth());
        setHeight(background.getHeight());

        layoutButtons();
        bindListeners();
        addActor(background);
        addActor(restartButton);
        addActor(menuButton);
        addActor(adButton);

        setTouchable(Touchable.childrenOnly);
    }

    private void layoutButtons() {
        float dx = 0.06f * background.getWidth();
        float dy = 0.04f * background.getWidth();

        // set items on the background image
        restartButton.setPosition(getWidth() - restartButton.getWidth() - dx, getHeight() - restartButton.getHeight() - dy);
        menuButton.setPosition(dy, dx);
        adButton.setPosition(restartButton.getX(), dx);
    }

    private void bindListeners() {
        adButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.prepareAd();

                SequenceAction loadAd = Actions.sequence();
                loadAd.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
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
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.openMenu();
            }
        });
        restartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.restartRound();
            }
        });
    }

    @Override
    public float getPrefWidth() {
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }
}
