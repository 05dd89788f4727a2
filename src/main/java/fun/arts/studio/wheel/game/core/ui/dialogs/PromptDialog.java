package fun.arts.studio.wheel.game.core.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.GameContext;
import fun.arts.studio.game.core.app.ui.windows.DialogBox;

/**
 * Предложение игроку назвать слово целиком вместо вращения барабана.
 * «Назвать» выполняет обработчик того, кто открыл окно; «Вращать» (и Назад) закрывает окно,
 * и игрок вращает барабан.
 */
public class PromptDialog extends DialogBox {

    public PromptDialog(GameContext context) {
        super(context);
        setTitle("СЛОВО ЦЕЛИКОМ");
    }

    @Override
    public void setConfirmListener(ClickListener listener) {
        // Labels are set after the parent call, so they override whatever it sets.
        super.setConfirmListener(listener);
        confirmButton.setText("Назвать");
        // With no listener there is nothing to name, so cancel reads "Закрыть" instead of
        // "Вращать".
        cancelButton.setText(listener != null ? "Вращать" : "Закрыть");
    }
}
