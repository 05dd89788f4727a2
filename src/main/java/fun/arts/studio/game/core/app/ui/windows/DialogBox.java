package fun.arts.studio.game.core.app.ui.windows;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.GameContext;

/**
 * Вопрос с ответами «Да» / «Нет»: что делает «Да», задаёт тот, кто открывает окно
 * (его обработчик сам закрывает окно); «Нет» закрывает окно. Без обработчика остаётся
 * одна кнопка «Закрыть»: окно просто сообщает.
 */
public class DialogBox extends BaseDialog {

    private ClickListener confirmListener;

    public DialogBox(GameContext context) {
        super(context);
    }

    /** Обработчик кнопки «Да», заменяет прежний; null — только сообщение с кнопкой «Закрыть» */
    public void setConfirmListener(ClickListener listener) {
        if (confirmListener != null) {
            confirmButton.removeListener(confirmListener);
        }
        confirmListener = listener;
        if (listener != null) {
            confirmButton.addListener(listener);
            confirmButton.setVisible(true);
            cancelButton.setText("Нет");
        } else {
            confirmButton.setVisible(false);
            cancelButton.setText("Закрыть");
        }
        layoutButtons();
    }
}
