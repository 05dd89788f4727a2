package fun.arts.studio.game.client.core.ui.avatar;

/**
 * Слушатель состояния рекламы, который можно передать GameManager.setAdStateListener.
 * Настройки (ConfigLoader) снимают его, когда аватар не задаёт пол игрока; методов у него никто не вызывает.
 */
public interface AdStateListener {
}
