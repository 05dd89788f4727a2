/*
 * Shows a centred loading label and, when shown, attaches a caller-supplied action sequence to it,
 * so the sequence runs while this screen is up. setPendingAction must be called before show for
 * the sequence to start. Back moves on to the lobby only once the main atlas has loaded.
 */
package fun.arts.studio.wheel.game.core.screens;

import engine.base.GameContext;
import engine.base.ScreenGame;
import engine.base.WrappedLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.manager.GameManager;

public class LoadingScreen extends GameContext {

    private SequenceAction pendingAction;
    private WrappedLabel loadingLabel;

    public LoadingScreen(ScreenGame gameScreen) {
        super(gameScreen, GameAssets.designWidth, GameAssets.designHeight);
        loadingLabel = new WrappedLabel("Загрузка...", FontCache.getInstance().getStyle(24, Color.WHITE, true));
        loadingLabel.setPosition(getWorldWidth()*0.5f, getWorldHeight()*0.5f, Align.center);
        addActor(loadingLabel);
    }

    public void setPendingAction(SequenceAction pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override
    public void show() {
        super.show();
        // The stage takes input and the back key is caught, so a Back press reaches onBackPressed
        // instead of leaving the app.
        Gdx.input.setInputProcessor(getStage());
        Gdx.input.setCatchBackKey(true);

        if (pendingAction != null) {
            loadingLabel.addAction(pendingAction);
        }
    }

    @Override
    public void onBackPressed() {
        // move on only once the main assets are loaded
        if (GameAssets.getInstance().mainAtlas != null) {
            GameManager.getInstance().getGame().showLobby();
        }
    }

}
