package fun.arts.studio.wheel.game.core.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.GameContext;
import fun.arts.studio.game.core.app.ui.windows.BaseDialog;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Выход из игры в лобби (открывается кнопкой Назад на игровом экране).
 * Игра сохранена на каждом шаге, поэтому «Выйти» просто уходит в лобби; из онлайн-турнира
 * при этом покидается комната.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(GameContext context) {
        super(context);
        setTitle("ВЫХОД");
    }

    @Override
    protected void setupButtons() {
        // The confirm button is made visible explicitly and labelled as the exit action.
        confirmButton.setText("Выйти");
        confirmButton.setVisible(true);
        cancelButton.setText("Остаться");

        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog closes first. An online game then leaves its room before the lobby is
                // shown, and an offline game goes straight to the lobby.
                close();
                if (GameManager.getInstance().isOnlineGame()) {
                    getContext().getGame().getAchievementClient().leaveRoom();
                }
                GameManager.getInstance().getGame().showLobby();
            }
        });
    }
}
