package fun.arts.studio.core.game.logic.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.IntArray;

import engine.base.ErrorLogger;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Вопросы, которые уже выпадали игроку (чтобы не повторять их, пока не выпадут все). Хранится в настройках игры
 * (ключ "questions_fall", закодировано ByteTable) и сливается с облачным сохранением "PoleChudesQuestionsFall".
 */
public class QuestionStore {

	private static final String PREF_QUESTIONS = "questions_fall";

	private static QuestionStore instance = null;

	/** id выпавших вопросов в порядке выпадения, без повторов. */
	private final IntArray asked = new IntArray();

	public static synchronized QuestionStore getInstance() {
		if (instance == null) {
			instance = new QuestionStore();
			instance.load();
		}
		return instance;
	}

	private QuestionStore() {
	}

	/** Вопрос уже выпадал. */
	public synchronized boolean isAsked(int questionId) {
		return asked.contains(questionId);
	}

	/** Отмечает вопрос выпавшим и сохраняет. */
	public synchronized void addQuestion(int questionId) {
		if (!asked.contains(questionId)) {
			asked.add(questionId);
		}
		save();
	}

	/** Число выпавших вопросов. */
	public synchronized int size() {
		return asked.size;
	}

	/** Все вопросы выпали: начать круг заново, оставив только последний выпавший (чтобы он не повторился сразу). */
	public synchronized void startOver() {
		int last = asked.size > 0 ? asked.peek() : -1;
		asked.clear();
		if (last != -1) {
			asked.add(last);
		}
		save();
	}

	public synchronized void save() {
		try {
			Preferences preferences = GameManager.getInstance().preferences();
			if (preferences == null) {
				return;
			}
			preferences.putString(PREF_QUESTIONS, exportState(true));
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
			String stored = preferences.getString(PREF_QUESTIONS, "");
			if (!stored.isEmpty()) {
				parseInto(GameAssets.getInstance().getByteTable().decode(stored), asked);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/** Сливает облачный список (текст exportState(true) или exportState(false)) с местным: объединение. Результат сохраняется. */
	public synchronized void mergeState(String snapshotText) {
		if (snapshotText == null || snapshotText.trim().isEmpty()) {
			return;
		}
		IntArray remote = new IntArray();
		if (!parseInto(GameAssets.getInstance().getByteTable().decodeQuietly(snapshotText), remote) && !parseInto(snapshotText.trim(), remote)) {
			throw new IllegalArgumentException("questions snapshot is not readable");
		}
		for (int i = 0; i < remote.size; i++) {
			if (!asked.contains(remote.get(i))) {
				asked.add(remote.get(i));
			}
		}
		Gdx.app.log("Gdx|QuestionFallState|merge", "asked=" + asked.size);
		save();
	}

	/** Список "id;id;..."; encoded — закодированный ByteTable; "" — ничего не выпадало. */
	public synchronized String exportState(boolean encoded) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < asked.size; i++) {
			if (i > 0) {
				builder.append(';');
			}
			builder.append(asked.get(i));
		}
		String state = builder.toString();
		if (encoded && !state.isEmpty()) {
			return GameAssets.getInstance().getByteTable().encode(state);
		}
		return state;
	}

	/** Разбирает "id;id;..." в список без повторов; false, если текст не в этом виде. */
	private static boolean parseInto(String text, IntArray list) {
		if (text == null) {
			return false;
		}
		String trimmed = text.trim();
		if (trimmed.isEmpty()) {
			return true;
		}
		if (!trimmed.matches("\\d+(;\\d+)*;?")) {
			return false;
		}
		for (String token : trimmed.split(";")) {
			if (!token.isEmpty()) {
				int id = Integer.parseInt(token);
				if (!list.contains(id)) {
					list.add(id);
				}
			}
		}
		return true;
	}
}
