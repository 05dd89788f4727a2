package fun.arts.studio.core.game.logic.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;

import engine.base.ErrorLogger;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Коллекция призов игрока: сколько экземпляров каждого предмета у него есть. Предмет, который уже есть,
 * "заблокирован": каталог не предлагает его снова. Хранится в настройках игры (ключ "inventory",
 * закодировано ByteTable) и сливается с облачным сохранением "PoleChudesInventory".
 */
public class Blocklist {

	private static final String PREF_INVENTORY = "inventory";

	private static Blocklist instance = null;

	/** id предмета -> число экземпляров (> 0). */
	private final IntIntMap counts = new IntIntMap();
	/** Категория, собранная целиком последним вызовом addBlocked(), или -1. */
	private int lastCompletedCategory = -1;

	public static synchronized Blocklist getInstance() {
		if (instance == null) {
			instance = new Blocklist();
			instance.load();
		}
		return instance;
	}

	private Blocklist() {
	}

	/** Предмет уже есть у игрока. */
	public synchronized boolean isBlocked(int itemId) {
		return counts.get(itemId, 0) > 0;
	}

	/** Сколько экземпляров предмета у игрока. */
	public synchronized int getCount(int itemId) {
		return counts.get(itemId, 0);
	}

	/** Добавляет один экземпляр предмета (выигранный приз, суперприз, полученный подарок). */
	public synchronized void addBlocked(int itemId) {
		int before = counts.get(itemId, 0);
		counts.put(itemId, before + 1);
		lastCompletedCategory = -1;
		if (before == 0) {
			Item item = ItemCatalog.getInstance().getItem(itemId);
			if (item != null && isCategoryComplete(item.categoryId)) {
				lastCompletedCategory = item.categoryId;
			}
		}
	}

	/** Убирает один экземпляр предмета (отправленный подарок). */
	public synchronized void remove(int itemId) {
		int count = counts.get(itemId, 0);
		if (count > 1) {
			counts.put(itemId, count - 1);
		} else if (count == 1) {
			counts.remove(itemId, 0);
		}
	}

	/**
	 * Категория собрана: у игрока есть все её предметы, и собрал её последний добавленный предмет
	 * (так каждая категория засчитывается в достижения коллекции один раз).
	 */
	public synchronized boolean isCategoryBlocked(int categoryId) {
		return lastCompletedCategory == categoryId && isCategoryComplete(categoryId);
	}

	private boolean isCategoryComplete(int categoryId) {
		Array<Item> items = ItemCatalog.getInstance().getItemsInCategory(categoryId);
		if (items == null || items.size == 0) {
			return false;
		}
		for (Item item : items) {
			if (counts.get(item.id, 0) <= 0) {
				return false;
			}
		}
		return true;
	}

	/** Число разных предметов у игрока; 0 — коллекция пуста. */
	public synchronized int size() {
		return counts.size;
	}

	public synchronized void save() {
		try {
			Preferences preferences = GameManager.getInstance().preferences();
			if (preferences == null) {
				return;
			}
			String state = exportState();
			preferences.putString(PREF_INVENTORY, state.isEmpty() ? "" : GameAssets.getInstance().getByteTable().encode(state));
			preferences.flush();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void load() {
		try {
			Preferences preferences = GameManager.getInstance().preferences();
			if (preferences == null) {
				return;
			}
			String stored = preferences.getString(PREF_INVENTORY, "");
			if (!stored.isEmpty()) {
				parseInto(GameAssets.getInstance().getByteTable().decode(stored), counts, false);
			}
			Gdx.app.log("Gdx|Inventory", "load " + exportState());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Сливает коллекцию облачного сохранения (закодированный ByteTable текст exportState()) с местной:
	 * у каждого предмета остаётся большее из двух чисел. Результат сохраняется.
	 */
	public synchronized void mergeState(String snapshotText) {
		if (snapshotText == null || snapshotText.trim().isEmpty()) {
			return;
		}
		IntIntMap remote = new IntIntMap();
		if (!parseInto(GameAssets.getInstance().getByteTable().decodeQuietly(snapshotText), remote, true) && !parseInto(snapshotText.trim(), remote, true)) {
			throw new IllegalArgumentException("inventory snapshot is not readable");
		}
		for (IntIntMap.Entry entry : remote.entries()) {
			if (entry.value > counts.get(entry.key, 0)) {
				counts.put(entry.key, entry.value);
			}
		}
		Gdx.app.log("Gdx|Inventory|merge", "merged " + exportState());
		save();
	}

	/** Коллекция простым текстом "id:число;id:число" (по возрастанию id); "" — коллекция пуста. */
	public synchronized String exportState() {
		IntArray ids = counts.keys().toArray();
		ids.sort();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < ids.size; i++) {
			if (builder.length() > 0) {
				builder.append(';');
			}
			builder.append(ids.get(i)).append(':').append(counts.get(ids.get(i), 0));
		}
		return builder.toString();
	}

	/** Разбирает "id:число;..." в map; false, если текст не в этом виде (тогда map не меняется при strict). */
	private static boolean parseInto(String text, IntIntMap map, boolean strict) {
		if (text == null) {
			return false;
		}
		String trimmed = text.trim();
		if (trimmed.isEmpty()) {
			return true;
		}
		if (!trimmed.matches("\\d+:\\d+(;\\d+:\\d+)*;?")) {
			if (strict) {
				return false;
			}
			ErrorLogger.log(new Throwable("inventory state is not readable: " + trimmed));
			return false;
		}
		for (String token : trimmed.split(";")) {
			if (token.isEmpty()) {
				continue;
			}
			String[] pair = token.split(":");
			int id = Integer.parseInt(pair[0]);
			int count = Integer.parseInt(pair[1]);
			if (count > 0) {
				map.put(id, count);
			}
		}
		return true;
	}
}
