/*
 * Builds a panel of 32 letter keys and one erase key, all in a single 3×11 grid, that slides up
 * from below the screen. The show() method reads the phase from GameFlowController and the
 * already-named letters from GameState each time it opens, and every letter press is passed to
 * answerSymbol. In letter mode a press hides the panel at once. In word mode the panel stays open
 * and counts typed letters, so the erase key cannot remove more letters than this keyboard typed.
 */
package fun.arts.studio.app.game.core.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

/**
 * Клавиатура русских букв (без Ё): 32 клавиши по алфавиту, номер клавиши — номер буквы,
 * под которым названные буквы сохраняются в GameState (sayedSymbols).
 * Нажатая буква уходит ведущему (GameFlowController.answerSymbol): когда игрок называет букву,
 * клавиатура после нажатия прячется; когда игрок вписывает слово целиком (сохранённое состояние 5,
 * или 9 — слово супер-игры), буквы вписываются в клетки табло, и есть клавиша стирания.
 * Уже названные буквы показаны бледными.
 */
public class CrossBoard extends WidgetGroup {

    /** Буквы клавиш по порядку */
    private static final String LETTERS = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

    private static final int COLUMNS = 11;
    private static final int ROWS = 3;
    private static final Color NAMED_COLOR = new Color(1f, 1f, 1f, 0.35f);

    private GameScreen game;
    private Image background;
    /**
     * Indexed like LETTERS, so a letter's key index equals its position in the alphabet string.
     */
    private Key[] keys = new Key[LETTERS.length()];
    private Key eraseKey;
    private float shownY;
    private float hiddenY;
    /**
     * Set only by refreshKeys; onLetter and onErase act on the mode seen when the panel last
     * opened.
     */
    private boolean wordMode;
    private int typedCount;

    public CrossBoard(GameScreen game) {
        this.game = game;

        // Key pitch is the smaller fit of 62% of the world width over 11 columns and 36% of the
        // height over 3 rows; for 1280×720 that is min(72.15, 86.4) = 72.15, so keys are 66.4
        // wide, padding 21.6, and the panel is about 836.9×259.7.
        float pitch = Math.min(game.getWorldWidth() * 0.62f / COLUMNS, game.getWorldHeight() * 0.36f / ROWS);
        float keySize = pitch * 0.92f;
        float pad = pitch * 0.3f;

        setSize(COLUMNS * pitch + pad * 2, ROWS * pitch + pad * 2);

        background = new Image(GameAssets.getInstance().panel);
        background.setSize(getWidth(), getHeight());
        background.setTouchable(Touchable.disabled);
        addActor(background);

        Label.LabelStyle style = FontCache.getInstance().getStyle(22, Color.BLACK, false);
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new Key(String.valueOf(LETTERS.charAt(i)), style, keySize);
            placeKey(keys[i], i, pitch, pad);
            addActor(keys[i]);
            final char letter = LETTERS.charAt(i);
            keys[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onLetter(letter);
                }
            });
        }

        Label.LabelStyle eraseStyle = FontCache.getInstance().getStyle(22, Color.BLACK, false,
                FontCache.collectCharacters("\u2190"));
        eraseKey = new Key("\u2190", eraseStyle, keySize);
        // Index 32 puts the erase key in row 2, column 10, the last free cell of the grid.
        placeKey(eraseKey, LETTERS.length(), pitch, pad);
        addActor(eraseKey);
        eraseKey.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onErase();
            }
        });

        shownY = game.getWorldHeight() * 0.08f; // над полосой времени (RewardPanel) внизу экрана
        hiddenY = -getHeight();
        setPosition(game.getWorldWidth() * 0.5f - getWidth() * 0.5f, hiddenY);
    }

    private void placeKey(Key key, int index, float pitch, float pad) {
        int row = index / COLUMNS;
        int column = index % COLUMNS;
        // The key is centred in its pitch-sized cell, and row 0 is placed at the top of the panel.
        float offset = (pitch - key.getWidth()) * 0.5f;
        key.setPosition(pad + column * pitch + offset, getHeight() - pad - (row + 1) * pitch + offset);
    }

    /** Выехать снизу (true) или спрятаться сразу (false) */
    public void show(boolean visible) {
        // Cancels a pending hideDelayed or a running slide, so an earlier timer cannot hide a
        // freshly shown panel.
        clearActions();
        if (visible) {
            // Captured before refreshKeys, which resets typedCount while the panel is still
            // invisible.
            boolean wasShown = isVisible();
            refreshKeys();
            setVisible(true);
            // An already-shown panel still mid-slide continues from its current y, while one
            // already at shownY does not animate again.
            if (!wasShown || getY() != shownY) {
                if (!wasShown) {
                    setY(hiddenY);
                }
                addAction(Actions.moveTo(getX(), shownY, 0.25f, Interpolation.pow2Out));
            }
        } else {
            setVisible(false);
            setY(hiddenY);
        }
    }

    /** Спрятаться через delay секунд */
    public void hideDelayed(float delay) {
        clearActions();
        addAction(Actions.delay(delay, Actions.run(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
                setY(hiddenY);
            }
        })));
    }

    /** Режим (буква или слово) и бледные уже названные буквы */
    private void refreshKeys() {
        boolean word = GameFlowController.getInstance().isWordPhase();
        // The typed count starts again whenever the mode changes or the panel is reopened after
        // being hidden.
        if (word != wordMode || !isVisible()) {
            typedCount = 0;
        }
        wordMode = word;
        eraseKey.setVisible(wordMode);

        boolean[] named = new boolean[LETTERS.length()];
        String sayed = GameState.getInstance().getSayedSymbols();
        // In word mode no key is dimmed.
        if (!wordMode && sayed != null && !sayed.isEmpty()) {
            for (String token : sayed.split(";")) {
                try {
                    // Tokens are parsed as floats and rounded, so "3" and "3.0" both mark key 3.
                    // Out-of-range indexes are ignored.
                    int index = Math.round(Float.parseFloat(token));
                    if (index >= 0 && index < named.length) {
                        named[index] = true;
                    }
                } catch (NumberFormatException e) {
                    // не номер буквы
                }
            }
        }
        for (int i = 0; i < keys.length; i++) {
            keys[i].setColor(named[i] ? NAMED_COLOR : Color.WHITE);
        }
    }

    private void onLetter(char letter) {
        if (wordMode) {
            typedCount++;
        } else {
            // Hides before answering, so the keyboard is already gone when the controller reacts
            // to the letter.
            show(false);
        }
        GameFlowController.getInstance().answerSymbol(letter, false);
    }

    private void onErase() {
        // The erase key has no effect past the letters typed since the panel opened in word mode.
        if (wordMode && typedCount > 0) {
            typedCount--;
            game.getOverlay().backspace();
        }
    }

    /** Клавиша: клетка с буквой */
    private static class Key extends Group {

        Key(String text, Label.LabelStyle style, float size) {
            setSize(size, size);
            // Without a transform the key is drawn without a matrix flush of its own, and any
            // scale or rotation set on the key is not applied.
            setTransform(false);
            Image image = new Image(GameAssets.getInstance().cell);
            image.setSize(size, size);
            image.setTouchable(Touchable.disabled);
            addActor(image);
            Label label = new Label(text, style);
            label.setAlignment(Align.center);
            label.setBounds(0, 0, size, size);
            label.setTouchable(Touchable.disabled);
            addActor(label);
            // The image and label underneath are untouchable, so the key itself is the target of
            // the click listener added in the constructor.
            setTouchable(Touchable.enabled);
        }
    }
}
