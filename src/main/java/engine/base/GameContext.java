package engine.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import fun.arts.studio.core.game.main.assets.GameAssets;

/**
 * A screen of a {@link ScreenGame}: a {@link Stage} whose world has the design size (stretched over the
 * window), cleared to the screen's colour before each frame. While the screen is shown its stage takes the
 * input; the back key (Escape on the desktop) reaching the stage calls {@link #onBackPressed()}.
 */
public class GameContext implements Screen {

    private final ScreenGame game;
    protected final Stage stage;
    private final Color clearColor = new Color(0f, 0f, 0f, 1f);

    /** A screen whose world has the design size of GameAssets (the window's size if none is set). */
    public GameContext(ScreenGame game) {
        this(game, GameAssets.designWidth > 0 ? GameAssets.designWidth : Gdx.graphics.getWidth(),
                GameAssets.designHeight > 0 ? GameAssets.designHeight : Gdx.graphics.getHeight());
    }

    public GameContext(ScreenGame game, float worldWidth, float worldHeight) {
        this.game = game;
        stage = new Stage(new StretchViewport(worldWidth, worldHeight)) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    onBackPressed();
                    return true;
                }
                return super.keyDown(keyCode);
            }
        };
    }

    /** The game that shows this screen, with the preferences and the platform services. */
    public ScreenGame getGame() {
        return game;
    }

    public Stage getStage() {
        return stage;
    }

    /** The root of the stage: moving it moves the whole screen. */
    public Group getScreenRoot() {
        return stage.getRoot();
    }

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    public float getWorldWidth() {
        return stage.getViewport().getWorldWidth();
    }

    public float getWorldHeight() {
        return stage.getViewport().getWorldHeight();
    }

    /** The colour the screen is cleared to before each frame. */
    public void setClearColor(Color color) {
        clearColor.set(color);
    }

    /**
     * The back key. The base drops the text input (keyboard focus and on-screen keyboard); screens add
     * what Back means for them.
     */
    public void onBackPressed() {
        stage.setKeyboardFocus(null);
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /** Called when a panel or dialog opens over the screen; screens that dim or pause themselves override it. */
    public void onShowOverlay() {
    }

    /** Called when the panel or dialog over the screen has closed. */
    public void onHideOverlay() {
    }

    /** Releases the input the stage holds (a pressed button, a focused field) before the screen goes away. */
    public void prepareHide() {
        stage.cancelTouchFocus();
        stage.setKeyboardFocus(null);
        stage.setScrollFocus(null);
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    /** The stage takes the input (screens with more input processors set their own after this). */
    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        prepareHide();
        if (Gdx.input.getInputProcessor() == stage) {
            Gdx.input.setInputProcessor(null);
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
