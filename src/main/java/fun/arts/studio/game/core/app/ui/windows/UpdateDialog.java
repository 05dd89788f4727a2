/*
 * Dialog that tells the player an update is available. Its title and message are set on every
 * open(), and its buttons are configured in setupButtons(). Both buttons close the dialog; the
 * confirm button also opens the update page through the achievement client.
 */
package fun.arts.studio.game.core.app.ui.windows;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.GameContext;

public class UpdateDialog extends BaseDialog {

    public UpdateDialog (GameContext gameContext)
    {
        super(gameContext);
    }

    @Override
    public void open() {
        super.open();
        setTitle("ОБНОВЛЕНИЕ!");
        setMessage("Доступна новая версия игры!\n Хотите обновить игру?");
    }

    public void dismissDialog () {
        close();
    }

    @Override
    protected void setupButtons() {
        // The confirm button is made visible, since the dialog needs both buttons.
        confirmButton.setVisible(true);
        confirmButton.setText("Обновить");
        cancelButton.setText("Позже");

        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dismissDialog();
            }
        });

        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog is closed before the update page is requested.
                dismissDialog();
                getContext().getGame().getAchievementClient().openUpdatePage();
            }
        });
    }
}
