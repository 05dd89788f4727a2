/*
 * Builds a row of three square hint buttons, sized from the answer board's width, and lets each
 * one be used once per question. A click on a slot goes to useHint, which marks the slot used,
 * hides it and runs the shared handler. Visibility is never set directly: refresh derives it from
 * the handler and the used flags after every change, so reset and clear only flip flags. While no
 * handler is set, every slot stays hidden.
 */
package fun.arts.studio.game.client.core.ui.prizes2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import engine.base.actions.RunnableAction;
import fun.arts.studio.app.game.core.ui.AnswerBoard;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;

/**
 * Ряд подсказок под клетками табло: на каждый вопрос есть HINTS подсказок, каждая
 * срабатывает один раз и выполняет заданный обработчик (что делает подсказка, решает он).
 * Без обработчика подсказок не видно.
 */
public class HintRow extends WidgetGroup {

    private static final int HINTS = 3;

    private Group[] hints = new Group[HINTS];
    private boolean[] used = new boolean[HINTS];
    private RunnableAction handler;

    public HintRow(AnswerBoard board) {
        // Each slot is 5% of the board width, with a gap of a quarter slot: a 1000-wide board
        // gives size 50 and gap 12.5, with slots at x 0, 62.5 and 125 in a row 175 wide and 50
        // high.
        float size = board.getWidth() * 0.05f;
        float gap = size * 0.25f;
        setSize(HINTS * size + (HINTS - 1) * gap, size);

        Label.LabelStyle style = FontCache.getInstance().getStyle(20, Color.BLACK, false);
        for (int i = 0; i < HINTS; i++) {
            Group hint = new Group();
            hint.setTransform(false);
            hint.setBounds(i * (size + gap), 0, size, size);
            Image image = new Image(GameAssets.getInstance().cell);
            image.setSize(size, size);
            // The image and the label ignore touches, so a tap inside the slot hits the group
            // itself and reaches its click listener.
            image.setTouchable(Touchable.disabled);
            hint.addActor(image);
            Label label = new Label("?", style);
            label.setAlignment(Align.center);
            label.setBounds(0, 0, size, size);
            label.setTouchable(Touchable.disabled);
            hint.addActor(label);
            final int index = i;
            hint.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    useHint(index);
                }
            });
            hints[i] = hint;
            addActor(hint);
        }
        // Sets every flag to false; no handler exists yet, so all slots start hidden.
        reset();
    }

    /** Новый вопрос: все подсказки снова доступны */
    public void reset() {
        for (int i = 0; i < HINTS; i++) {
            used[i] = false;
        }
        refresh();
    }

    /** Что делает подсказка */
    public void setHandler(RunnableAction handler) {
        this.handler = handler;
        refresh();
    }

    /** Подсказки на этот вопрос кончились (обработчик остаётся для следующего вопроса) */
    @Override
    public void clear() {
        // The superclass clear is not called, so the hint actors stay in the row and only the
        // flags change.
        for (int i = 0; i < HINTS; i++) {
            used[i] = true;
        }
        refresh();
    }

    private void useHint(int index) {
        if (used[index] || handler == null) {
            return;
        }
        // The slot is marked and hidden before the handler runs, so a handler that calls reset or
        // clear keeps its own changes.
        used[index] = true;
        refresh();
        handler.act(0f);
    }

    private void refresh() {
        for (int i = 0; i < HINTS; i++) {
            hints[i].setVisible(handler != null && !used[i]);
        }
    }
}
