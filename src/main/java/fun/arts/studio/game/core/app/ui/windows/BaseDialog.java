/*
 * Builds a panel-sized dialog with a title, a wrapped message and a confirm/cancel button pair,
 * positioned from the panel's size. Layout runs in the constructor, on each setTitle or
 * setMessage, and again on open, since subclasses may show the confirm button later. Opening tells
 * the game context to show its overlay. Closing hides the overlay only when no sibling dialog is
 * still visible, so stacked dialogs share one overlay.
 */
package fun.arts.studio.game.core.app.ui.windows;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import engine.base.GameContext;
import engine.base.LabelButton;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;

/**
 * Диалог: заголовок, сообщение и две кнопки внизу. Кнопка подтверждения скрыта, пока наследник
 * её не покажет; кнопка отмены закрывает диалог. Пока диалог открыт, экран под ним затемнён
 * и приостановлен (onShowOverlay / onHideOverlay экрана).
 */
public class BaseDialog extends BaseScreen {

    private Image background;
    private Label titleLabel;
    private Label messageLabel;

    protected LabelButton confirmButton;
    protected LabelButton cancelButton;

    public BaseDialog(GameContext context) {
        super(context);

        background = new Image(GameAssets.getInstance().panel);
        if (GameAssets.getInstance().isDesign54()) {
            GameAssets.scaleActor(background);
        }
        // The dialog takes the panel image's size, scaled first for the alternate design when that
        // applies; all layout below is relative to this size.
        setWidth(background.getWidth());
        setHeight(background.getHeight());

        titleLabel = new Label("", FontCache.getInstance().getStyle(26));
        titleLabel.setAlignment(Align.center);
        titleLabel.setTouchable(Touchable.disabled);

        messageLabel = new Label("", FontCache.getInstance().getStyle(22));
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);
        messageLabel.setTouchable(Touchable.disabled);

        confirmButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
        confirmButton.setText("Да");
        confirmButton.setVisible(false);
        cancelButton = new LabelButton(GameAssets.getInstance().buttonBlue, FontCache.getInstance().getStyle(24));
        cancelButton.setText("Закрыть");

        addActor(background);
        addActor(titleLabel);
        addActor(messageLabel);
        addActor(confirmButton);
        addActor(cancelButton);

        // Buttons are laid out before the text because layoutText places the message above the
        // cancel button's top.
        setupButtons();
        layoutButtons();
        layoutText();
    }

    /** Подписать кнопки; вызывается один раз, из конструктора. По умолчанию отмена закрывает диалог */
    protected void setupButtons() {
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    public void setTitle(String title) {
        titleLabel.setText(title == null ? "" : title);
        layoutText();
    }

    public void setMessage(String message) {
        messageLabel.setText(message == null ? "" : message);
        layoutText();
    }

    /** Кнопки внизу: одна по центру или две рядом (подтверждение слева) */
    protected void layoutButtons() {
        // Buttons are centred on a line at 20% of the height; on a 600-wide dialog, two buttons
        // sit centred at x 150 and 450, and a lone cancel button at 300.
        float y = getHeight() * 0.2f;
        if (confirmButton.isVisible()) {
            confirmButton.setPosition(getWidth() * 0.25f - confirmButton.getWidth() * 0.5f, y - confirmButton.getHeight() * 0.5f);
            cancelButton.setPosition(getWidth() * 0.75f - cancelButton.getWidth() * 0.5f, y - cancelButton.getHeight() * 0.5f);
        } else {
            cancelButton.setPosition(getWidth() * 0.5f - cancelButton.getWidth() * 0.5f, y - cancelButton.getHeight() * 0.5f);
        }
    }

    /** Заголовок вверху, сообщение по центру между заголовком и кнопками */
    private void layoutText() {
        float titleHeight = titleLabel.getPrefHeight();
        titleLabel.setBounds(0, getHeight() - titleHeight * 1.6f, getWidth(), titleHeight);

        float width = getWidth() * 0.84f;
        messageLabel.setWidth(width);
        // The width is set and the layout invalidated before the preferred height is read, because
        // a wrapped label's height depends on its width.
        messageLabel.invalidate();
        float height = messageLabel.getPrefHeight();
        // With an empty title, the message area starts at 95% of the height instead of at the
        // title's bottom edge.
        float top = titleLabel.getText().length() > 0 ? titleLabel.getY() : getHeight() * 0.95f;
        float bottom = cancelButton.getTop();
        // The message is centred vertically between top and the cancel button: top 352, bottom 100
        // and height 60 give y = 226 - 30 = 196.
        messageLabel.setBounds(getWidth() * 0.5f - width * 0.5f, (top + bottom) * 0.5f - height * 0.5f, width, height);
    }

    @Override
    public void open() {
        // Layout is redone here because button visibility or text may have changed since
        // construction.
        layoutButtons();
        layoutText();
        super.open();
        gameContext.onShowOverlay();
    }

    @Override
    public void close() {
        // Visibility is read before super.close, so closing a dialog that was already hidden
        // leaves the overlay alone.
        boolean wasVisible = isVisible();
        super.close();
        if (wasVisible && !otherDialogOpen()) {
            gameContext.onHideOverlay();
        }
    }

    /** Открыт ли на том же экране ещё какой-нибудь диалог */
    private boolean otherDialogOpen() {
        if (getParent() == null) {
            return false;
        }
        for (Actor actor : getParent().getChildren()) {
            // Any visible BaseDialog sibling, subclasses included, counts; a dialog with no parent
            // has no siblings.
            if (actor != this && actor instanceof BaseDialog && actor.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
