package fun.arts.studio.client.game.core.listeners;

import fun.arts.studio.core.game.logic.data.Avatar;

/**
 * Итог окна игрока (PlayerEditDialog): имя и аватар сохранены или окно закрыто без изменений.
 */
public interface PlayerEditListener {

    void onSaved(Avatar avatar, String name);

    void onCancelled();
}
