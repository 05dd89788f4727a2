package fun.arts.studio.wheel.game.core.manager;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;

import java.util.Calendar;

import engine.base.services.AchievementClient;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.game.client.core.ui.avatar.AdStateListener;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.wheel.game.core.MainGame;
import fun.arts.studio.wheel.game.core.OnlineGameState;

/**
 * Общее состояние приложения: объект игры, режим текущей игры (одиночная, компания, онлайн-турнир),
 * флаги платформы и несколько общих помощников.
 */
public class GameManager {

	private static GameManager instance = null;

	/** Сила соперников-ботов по режиму интеллекта (GameSpeed.getIntellectMode(): 0 низкий, 1 нормальный). */
	public static int[] intellectValues = new int[] {1000, 3000};

	/**
	 * Exactly one mode holds at a time; company and online games never overlap.
	 */
	private static final int MODE_SINGLE = 0;
	private static final int MODE_COMPANY = 1;
	private static final int MODE_ONLINE = 2;

	private static final String PREF_AVATAR_DATA = "avatar_data";
	private static final String PREF_SIGN_IN_CANCELLED = "sign_in_cancelled";

	/** Призы, выбранные после финала одиночной игры: "id;id;..." */
	public String selectedPrizes;
	/** Есть незавершённая одиночная игра; сбрасывается GameState.resetState(). */
	public boolean haveUnfinishedGame = false;
	/** Одиночная игра: ход человека проскакивает сектор "0". */
	public boolean avoidZeroSector = false;
	/** Найден профиль Google+ игрока. */
	public boolean hasPlusProfile = false;
	/** Отладочный флаг: выход из игры после победы (выводится в отчётах об ошибках). */
	public boolean debugWasExitOnWin = false;

	private MainGame mainGame;
	private int mode = MODE_SINGLE;
	private boolean waitingRoomOpened = false;
	private boolean win = false;
	private boolean videoAdShown = false;
	private AdStateListener adStateListener;

	public static GameManager getInstance() {
		// Created on first call and then reused.
		if (instance == null) {
			instance = new GameManager();
		}
		return instance;
	}

	private GameManager() {
	}

	// ---------------------------------------------------------------- объект игры

	public void setMainGame(MainGame mainGame) {
		this.mainGame = mainGame;
	}

	/** Объект игры, зарегистрированный конструктором MainGame. */
	public MainGame getGame() {
		return mainGame;
	}

	public AchievementClient getAchievementClient() {
		// Null until setMainGame has run.
		return mainGame != null ? mainGame.getAchievementClient() : null;
	}

	/** Фоновая музыка, загруженная GameAssets.loadMusic(). */
	public Music getMusic() {
		return GameAssets.getInstance().getMusic();
	}

	// ---------------------------------------------------------------- режимы игры

	/**
	 * Вызывается MainGame при переходе к игровому экрану: true — игра компании (showRound),
	 * false — одиночная игра (showBoard). В обоих случаях онлайн-турнир закончен.
	 */
	public void setMultiplayerMode(boolean multiplayer) {
		// Either value also ends online mode.
		mode = multiplayer ? MODE_COMPANY : MODE_SINGLE;
	}

	/**
	 * Вызывается MainGame.showFinal() при переходе к онлайн-турниру: true включает режим онлайн-игры,
	 * который держится до следующего setMultiplayerMode(..).
	 */
	public void setOnlineGame(boolean online) {
		// false only leaves online mode; a company game in progress stays as it is.
		if (online) {
			mode = MODE_ONLINE;
		} else if (mode == MODE_ONLINE) {
			mode = MODE_SINGLE;
		}
	}

	/** Идёт онлайн-турнир. */
	public boolean isOnlineGame() {
		return mode == MODE_ONLINE;
	}

	/** Идёт игра компании (три игрока на одном устройстве). */
	public boolean isMultiplayerMode() {
		return mode == MODE_COMPANY;
	}

	/** Идёт суперигра: вопрос суперигры уже выбран. */
	public boolean isSuperFinal() {
		// A company game never has a super game.
		if (isMultiplayerMode()) {
			return false;
		}
		if (isOnlineGame()) {
			// -1 means no super-game question has been chosen. Online and single games each keep
			// their own state.
			return OnlineGameState.getInstance().getSuperPrizeQuestionId() != -1;
		}
		return GameState.getInstance().getSuperPrizeQuestionId() != -1;
	}

	/** Итог последнего этапа одиночной игры (для окна итогов этапа). */
	public boolean isWin() {
		return win;
	}

	public void setWin(boolean win) {
		this.win = win;
	}

	/** Название этапа турнира: 0 — 1/8 финала, 1 — 1/4 финала, 2 — 1/2 финала, 3 — финал. */
	public String getRoundTitle(int round) {
		// Any other value, including a negative one, counts as the final.
		switch (round) {
			case 0: return "1/8 финала";
			case 1: return "1/4 финала";
			case 2: return "1/2 финала";
			default: return "Финал";
		}
	}

	// ---------------------------------------------------------------- платформа

	/** Онлайн-игра доступна: сервис игр есть на устройстве и игрок вошёл в него. */
	public boolean isOnlineAvailable() {
		AchievementClient client = getAchievementClient();
		// Short-circuits, so a missing client is never queried.
		return client != null && client.isAvailable() && client.isSignedIn();
	}

	/** Можно обращаться к платформе: сервис игр доступен и игрок вошёл в него. */
	public boolean isPlatformEnabled() {
		return isOnlineAvailable();
	}

	/** Автоматический вход в сервис игр пропускается после отменённого или неудачного входа. */
	public boolean isSignInSkipped() {
		Preferences preferences = preferences();
		// Reads false until the game is registered.
		return preferences != null && preferences.getBoolean(PREF_SIGN_IN_CANCELLED, false);
	}

	public void setSignInCancelled(boolean cancelled) {
		Preferences preferences = preferences();
		// Before registration the flag is not stored at all.
		if (preferences != null) {
			preferences.putBoolean(PREF_SIGN_IN_CANCELLED, cancelled);
			// Flushed at once, so the choice survives a restart.
			preferences.flush();
		}
	}

	/** Предлагать обновить игру (неизвестные подарки): настройки называют версию новее установленной. */
	public boolean isUpdatePromptEnabled() {
		AppSettings settings = AppSettings.getInstance();
		// Only a strictly greater number prompts. Config 42 with app 41 prompts; 42 with 42 does
		// not.
		return settings.configVersion > settings.appVersionCode;
	}

	public void setWaitingRoomOpened(boolean waitingRoomOpened) {
		this.waitingRoomOpened = waitingRoomOpened;
	}

	public void setAdStateListener(AdStateListener adStateListener) {
		this.adStateListener = adStateListener;
	}

	/** Чередование видов рекламы: было ли последним показано видео. */
	public boolean wasVideoAdShown() {
		return videoAdShown;
	}

	public void setVideoAdShown(boolean videoAdShown) {
		this.videoAdShown = videoAdShown;
	}

	// ---------------------------------------------------------------- аватар владельца устройства

	/** Сохранённый аватар владельца устройства (текст Avatar.serialize()), или пустая строка. */
	public String getAvatarData() {
		Preferences preferences = preferences();
		// Empty both when nothing is saved and before the game is registered.
		return preferences != null ? preferences.getString(PREF_AVATAR_DATA, "") : "";
	}

	// ---------------------------------------------------------------- статические помощники

	/** Короткая форма имени для узкой надписи: "Имя Ф." или первые буквы длинного слова с точкой. */
	public static String shortenName(String name) {
		if (name == null) {
			// Null gives an empty string, never null.
			return "";
		}
		String trimmed = name.trim();
		// Trimmed first, so the split has no empty leading word; an empty name gives one empty
		// word and is returned unchanged.
		String[] words = trimmed.split("\\s+");
		// Two or more words: "Иван Петров Сидоров" becomes "Иван П.", and words after the second
		// are dropped.
		if (words.length >= 2 && words[1].length() > 0) {
			return words[0] + " " + words[1].charAt(0) + ".";
		}
		// A single word longer than 8 characters keeps its first 7 plus a dot. A word of exactly 8
		// stays whole.
		if (trimmed.length() > 8) {
			return trimmed.substring(0, 7) + ".";
		}
		return trimmed;
	}

	/** Имя игрока из сервиса игр в виде для показа: без лишних пробелов, "Игрок" вместо пустого. */
	public static String formatName(String displayName) {
		if (displayName == null) {
			return "Игрок";
		}
		// Runs of whitespace, tabs included, collapse into single spaces.
		String name = displayName.trim().replaceAll("\\s+", " ");
		// A name of nothing but spaces also becomes "Игрок".
		if (name.isEmpty()) {
			return "Игрок";
		}
		// Only names over 20 characters are shortened, through shortenName.
		if (name.length() > 20) {
			name = shortenName(name);
		}
		return name;
	}

	/** Новогодняя шапка, когда настройки загрузить не удалось: с 20 декабря по 14 января. */
	public static boolean defaultSantaHat() {
		// Uses the device's current time zone and date.
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so it is compared only with the named constants.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Both ends are inclusive, and the span crosses the new year.
		return (month == Calendar.DECEMBER && day >= 20) || (month == Calendar.JANUARY && day <= 14);
	}

	/** Особые (праздничные) предметы категорий 53–55 предлагаются первыми в праздничный сезон. */
	public static boolean isSpecialItemsEnabled() {
		return AppSettings.getInstance().santaHat;
	}

	/** Настройки игры; null, пока игра не зарегистрирована (setMainGame). */
	public Preferences preferences() {
		// Null before setMainGame; every caller here checks for that.
		return mainGame != null ? mainGame.getPreferences() : null;
	}
}
