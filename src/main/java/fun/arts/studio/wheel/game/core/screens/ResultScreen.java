/*
 * Shows the outcome of a finished game on a panel centred on the screen. setWon and setHasBonus
 * must be called before the screen is shown, because show reads them to pick the title and
 * message. Points come from the online state when GameManager reports an online game, otherwise
 * from the single-player state. The layout is computed once in the constructor relative to the
 * background panel, while show resets the texts and restarts the animations each time. The
 * continue button and Back both lead to the lobby through toLobby.
 */
package fun.arts.studio.wheel.game.core.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import engine.base.GameContext;
import engine.base.LabelButton;
import engine.base.ScreenGame;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.main.assets.Strings;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Итог игры на отдельном экране (MainGame.showResult): победа или поражение, супер-приз,
 * очки игрока; «Продолжить» (и Назад) ведёт в лобби.
 */
public class ResultScreen extends GameContext {

    /**
     * Defaults to false, so showing without setWon displays a defeat.
     */
    private boolean won;
    /**
     * Read only when won is true.
     */
    private boolean hasBonus;

    private Image background;
    private Image badge;
    private Image glow;
    private Label titleLabel;
    private Label messageLabel;
    private Label pointsLabel;
    private LabelButton continueButton;

    public ResultScreen(ScreenGame game) {
        super(game, GameAssets.designWidth, GameAssets.designHeight);
        setClearColor(new Color(59 / 255f, 121 / 255f, 136 / 255f, 1f));

        background = new Image(GameAssets.getInstance().panel);
        // The panel is scaled before its size is read, so every position below uses the scaled
        // size.
        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActor(background);
        }
        float width = background.getWidth();
        float height = background.getHeight();
        // x0, y0 is the panel's bottom-left corner; all other actors are placed relative to it.
        float x0 = getWorldWidth() * 0.5f - width * 0.5f;
        float y0 = getWorldHeight() * 0.5f - height * 0.5f;
        background.setPosition(x0, y0);

        titleLabel = new Label("", FontCache.getInstance().getStyle(26));
        titleLabel.setAlignment(Align.center);
        // The title's bottom sits 1.6 of its height below the panel top, leaving 0.6 of its height
        // as margin.
        titleLabel.setBounds(x0, y0 + height - titleLabel.getPrefHeight() * 1.6f, width, titleLabel.getPrefHeight());

        glow = new Image(GameAssets.getInstance().roundInfoGlow);
        badge = new Image(GameAssets.getInstance().roundInfo);
        // Glow and badge share one centre at 62% of the panel height.
        glow.setPosition(x0 + width * 0.5f - glow.getWidth() * 0.5f, y0 + height * 0.62f - glow.getHeight() * 0.5f);
        badge.setPosition(x0 + width * 0.5f - badge.getWidth() * 0.5f, y0 + height * 0.62f - badge.getHeight() * 0.5f);
        // Origins at the centre make the scale animations grow and shrink around the middle.
        glow.setOrigin(glow.getWidth() * 0.5f, glow.getHeight() * 0.5f);
        badge.setOrigin(badge.getWidth() * 0.5f, badge.getHeight() * 0.5f);

        pointsLabel = new Label("", FontCache.getInstance().getStyle(24));
        pointsLabel.setAlignment(Align.center);
        // The points label covers the badge bounds, so the centred text sits on the badge.
        pointsLabel.setBounds(badge.getX(), badge.getY(), badge.getWidth(), badge.getHeight());

        continueButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
        continueButton.setText(Strings.getContinueText());
        continueButton.setPosition(x0 + width * 0.5f - continueButton.getWidth() * 0.5f,
                y0 + height * 0.15f - continueButton.getHeight() * 0.5f);

        messageLabel = new Label("", FontCache.getInstance().getStyle(22));
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        float top = badge.getY();
        float bottom = continueButton.getTop();
        // The message fills the space between the button top and the badge bottom with 8% side
        // margins; badge y 400 and button top 200 give a box 200 high and 84% of the panel wide.
        messageLabel.setBounds(x0 + width * 0.08f, bottom, width * 0.84f, top - bottom);

        // The images take no touches, so taps reach only the button.
        for (Image image : new Image[] {background, glow, badge}) {
            image.setTouchable(Touchable.disabled);
        }
        addActor(background);
        addActor(titleLabel);
        addActor(glow);
        addActor(badge);
        addActor(pointsLabel);
        addActor(messageLabel);
        addActor(continueButton);

        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toLobby();
            }
        });
    }

    /** Игра выиграна */
    public void setWon(boolean won) {
        this.won = won;
    }

    /** Выигран и супер-приз */
    public void setHasBonus(boolean hasBonus) {
        this.hasBonus = hasBonus;
    }

    @Override
    public void show() {
        super.show();

        titleLabel.setText(won ? "ПОБЕДА!" : "ПОРАЖЕНИЕ!");
        String message;
        if (won) {
            message = hasBonus ? "Вы выиграли игру и супер-приз!" : "Вы выиграли игру!";
        } else {
            message = "К сожалению, Вы проиграли.";
        }
        messageLabel.setText(message);
        int points = GameManager.getInstance().isOnlineGame()
                ? OnlineGameState.getInstance().getPoints() : GameState.getInstance().getMePoints();
        pointsLabel.setText("Очки: " + points);

        // Clearing first keeps repeated shows from stacking animations; the badge starts at four
        // times its size and shrinks to 1 in 0.5 s.
        badge.clearActions();
        badge.setScale(4f);
        badge.addAction(Actions.scaleTo(1f, 1f, 0.5f, Interpolation.exp5In));
        glow.clearActions();
        // The glow is visible only on a win, but its endless pulse, 1.1 to 0.9 every 0.5 s, is
        // added either way.
        glow.setVisible(won);
        glow.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.5f), Actions.scaleTo(0.9f, 0.9f, 0.5f))));
    }

    @Override
    public void onBackPressed() {
        // Back acts the same as the continue button.
        super.onBackPressed();
        toLobby();
    }

    private void toLobby() {
        GameManager.getInstance().getGame().showLobby();
    }
}
