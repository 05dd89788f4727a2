package fun.arts.studio.wheel.game.core.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import java.util.Map;

import engine.base.ScreenGame;
import engine.base.services.AchievementClient;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Журнал очков одиночной игры: каждое изменение очков (банкрот, шкатулка, бонус за видео) и события игры
 * записываются с новой суммой. Журнал текущей игры хранится в настройках игры (переживает перезапуск);
 * итог с журналом записывается в отчёт итогов (последние 20) — по нему видно, как набран большой счёт.
 */
public class Analytics2 {

	private static final String PREF_EVENTS = "score_log_events";
	private static final String PREF_RESULTS = "score_log_results";
	private static final int MAX_RESULTS = 20;
	/**
	 * Results are joined by a blank line. Inside one report, lines use a single newline, because
	 * add() flattens newlines inside events.
	 */
	private static final String RESULT_SEPARATOR = "\n\n";

	private static Analytics2 instance = null;

	private final Array<String> events = new Array<String>();

	/** Готовит журнал после загрузки ресурсов: продолжает журнал незаконченной игры. */
	public static void init() {
		getInstance();
	}

	/**
	 * Creation loads the stored log. If preferences are unavailable at that moment, the log starts
	 * empty and is not reloaded later.
	 */
	public static synchronized Analytics2 getInstance() {
		if (instance == null) {
			instance = new Analytics2();
			instance.load();
		}
		return instance;
	}

	private Analytics2() {
	}

	private void load() {
		Preferences preferences = GameManager.getInstance().preferences();
		if (preferences == null) {
			return;
		}
		String stored = preferences.getString(PREF_EVENTS, "");
		if (!stored.isEmpty()) {
			// Empty lines are skipped, so an empty stored string or a trailing newline adds no
			// events.
			for (String line : stored.split("\n")) {
				if (!line.isEmpty()) {
					events.add(line);
				}
			}
		}
	}

	/** Изменение очков: событие, на сколько изменились очки и сколько их стало. */
	public synchronized void logEvent(String name, int delta, int total) {
		// The stored line is millis;name;delta;total, for example "<millis>;bankrupt;-500;0".
		add(name + ";" + delta + ";" + total);
	}

	/** Событие игры с параметрами. */
	public synchronized void logEvent(String name, Map<String, String> parameters) {
		StringBuilder builder = new StringBuilder(name);
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				builder.append(';').append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		add(builder.toString());
	}

	private void add(String event) {
		// Newlines are replaced so that one event is always one line of the stored log.
		String line = System.currentTimeMillis() + ";" + event.replace('\n', ' ');
		events.add(line);
		Gdx.app.log("Gdx|Analytics2", line);
		Preferences preferences = GameManager.getInstance().preferences();
		if (preferences != null) {
			// The whole log is rewritten and flushed on every event, so it survives a restart at
			// any point.
			preferences.putString(PREF_EVENTS, join(events, "\n"));
			preferences.flush();
		}
	}

	/** Итог одиночной игры: игрок, его очки, вход в сервис игр и весь журнал этой игры — в отчёт итогов. */
	public synchronized void logResult(ScreenGame game, PlayerData me) {
		AchievementClient client = game != null ? game.getAchievementClient() : null;
		// A null game or client counts as not signed in.
		boolean signedIn = client != null && client.isSignedIn();
		StringBuilder report = new StringBuilder();
		report.append(System.currentTimeMillis()).append(";result;")
				.append(me != null ? me.name : "").append(';')
				.append(me != null ? me.getPoints() : 0).append(";signedIn=").append(signedIn)
				.append(";events=").append(events.size);
		for (String event : events) {
			report.append('\n').append(event);
		}
		Gdx.app.log("Gdx|Analytics2", report.toString());
		Preferences preferences = GameManager.getInstance().preferences();
		if (preferences != null) {
			Array<String> results = new Array<String>();
			String stored = preferences.getString(PREF_RESULTS, "");
			if (!stored.isEmpty()) {
				results.addAll(stored.split(RESULT_SEPARATOR));
			}
			results.add(report.toString());
			// Only the latest 20 reports are kept. With 20 stored, adding one drops the oldest at
			// the front.
			while (results.size > MAX_RESULTS) {
				results.removeIndex(0);
			}
			preferences.putString(PREF_RESULTS, join(results, RESULT_SEPARATOR));
			preferences.flush();
		}
	}

	/** Конец одиночной игры: журнал этой игры закрыт. */
	public synchronized void flush() {
		// The log is cleared in memory and in preferences. logResult does not clear it, so without
		// this call the next game would continue the same log.
		events.clear();
		Preferences preferences = GameManager.getInstance().preferences();
		if (preferences != null) {
			preferences.remove(PREF_EVENTS);
			preferences.flush();
		}
	}

	/**
	 * Lines are joined without a trailing separator, and an empty array gives "".
	 */
	private static String join(Array<String> lines, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < lines.size; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(lines.get(i));
		}
		return builder.toString();
	}
}
