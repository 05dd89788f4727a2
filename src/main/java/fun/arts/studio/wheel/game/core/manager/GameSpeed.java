/*
 * Holds the player's three two-valued settings and two cloud-sync flags in one lazily created
 * object backed by the game preferences. The first getInstance call creates it and loads the
 * stored values through GameManager.preferences(); if preferences are null at that moment, the
 * field defaults stay. Each setter clamps the value, updates the field, then writes and flushes
 * its key at once, so it survives a restart. Every stored integer passes through clampMode, so any
 * value other than 1 becomes 0. The invitation flag is kept only in memory.
 */
package fun.arts.studio.wheel.game.core.manager;

import com.badlogic.gdx.Preferences;


/**
 * Настройки игрока (скорость игры, интеллект соперников, полный экран) и флаги облачной синхронизации.
 * Настройки и флаги синхронизации хранятся в настройках игры (ScreenGame.getPreferences()) и переживают перезапуск.
 */
public class GameSpeed {

	/**
	 * Created on the first getInstance call; the synchronized method keeps two threads from
	 * building two instances.
	 */
	private static GameSpeed instance = null;

	/** Ключи в настройках игры; "full_screen" читает и запуск на компьютере. */
	public static final String PREF_SPEED_MODE = "speed_mode";
	public static final String PREF_INTELLECT_MODE = "intellect_mode";
	public static final String PREF_FULL_SCREEN = "full_screen";
	private static final String PREF_CLOUD_SYNCED = "cloud_synced";
	private static final String PREF_QUESTIONS_SYNCED = "questions_synced";

	/** 0 — нормально, 1 — быстро (реплики ведущего и паузы ботов вдвое короче). */
	private int speedMode = 0;
	/** 0 — низкий, 1 — нормальный; индекс GameManager.intellectValues. */
	private int intellectMode = 1;
	/** 1 — на весь экран (действует после перезапуска). */
	private int fullScreen = 0;
	private boolean cloudSynced = false;
	private boolean questionsSynced = false;
	/** Вход с приглашением в онлайн-игру: синхронизация вопросов откладывается. */
	private boolean invitationPending = false;

	public static synchronized GameSpeed getInstance() {
		if (instance == null) {
			instance = new GameSpeed();
			// load runs only here, once per instance, so values stored later by other code are not
			// re-read.
			instance.load();
		}
		return instance;
	}

	private GameSpeed() {
	}

	private void load() {
		Preferences preferences = GameManager.getInstance().preferences();
		if (preferences == null) {
			return;
		}
		// The current field value is the default, so a missing key keeps it; a stored 5 becomes 0
		// after clampMode.
		speedMode = clampMode(preferences.getInteger(PREF_SPEED_MODE, speedMode));
		intellectMode = clampMode(preferences.getInteger(PREF_INTELLECT_MODE, intellectMode));
		fullScreen = clampMode(preferences.getInteger(PREF_FULL_SCREEN, fullScreen));
		cloudSynced = preferences.getBoolean(PREF_CLOUD_SYNCED, false);
		questionsSynced = preferences.getBoolean(PREF_QUESTIONS_SYNCED, false);
	}

	/**
	 * Maps 1 to 1 and everything else, including -1 or 2, to 0.
	 */
	private static int clampMode(int value) {
		return value == 1 ? 1 : 0;
	}

	public int getSpeedMode() {
		return speedMode;
	}

	public void setSpeedMode(int speedMode) {
		// The clamped value, not the argument, is both kept and stored.
		this.speedMode = clampMode(speedMode);
		putInteger(PREF_SPEED_MODE, this.speedMode);
	}

	public int getIntellectMode() {
		return intellectMode;
	}

	public void setIntellectMode(int intellectMode) {
		this.intellectMode = clampMode(intellectMode);
		putInteger(PREF_INTELLECT_MODE, this.intellectMode);
	}

	public int getFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(int fullScreen) {
		this.fullScreen = clampMode(fullScreen);
		putInteger(PREF_FULL_SCREEN, this.fullScreen);
	}

	public boolean isInvitationPending() {
		return invitationPending;
	}

	public void setInvitationPending(boolean invitationPending) {
		this.invitationPending = invitationPending;
	}

	/**
	 * Both sync flags are read and written under the instance lock.
	 */
	public synchronized boolean isCloudSynced() {
		return cloudSynced;
	}

	public synchronized void setCloudSynced(boolean cloudSynced) {
		this.cloudSynced = cloudSynced;
		putBoolean(PREF_CLOUD_SYNCED, cloudSynced);
	}

	public synchronized void setQuestionsSynced(boolean questionsSynced) {
		this.questionsSynced = questionsSynced;
		putBoolean(PREF_QUESTIONS_SYNCED, questionsSynced);
	}

	/**
	 * When preferences are null, the change stays in memory only and is lost on restart; flush
	 * after every put writes it out immediately.
	 */
	private void putInteger(String key, int value) {
		Preferences preferences = GameManager.getInstance().preferences();
		if (preferences != null) {
			preferences.putInteger(key, value);
			preferences.flush();
		}
	}

	private void putBoolean(String key, boolean value) {
		Preferences preferences = GameManager.getInstance().preferences();
		if (preferences != null) {
			preferences.putBoolean(key, value);
			preferences.flush();
		}
	}
}
