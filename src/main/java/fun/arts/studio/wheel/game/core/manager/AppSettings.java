package fun.arts.studio.wheel.game.core.manager;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Удалённые настройки игры. ConfigLoader заполняет их из настроек сервера или из base/settings.json;
 * пока ничего не загружено (и на компьютере, где ConfigLoader не работает), действуют значения по умолчанию
 * те же, что у ConfigLoader.
 */
public class AppSettings {

	private static AppSettings instance = null;

	/** Ключи настроек вида "a;b" (по умолчанию "0;0"); в этой версии игры таких настроек нет. */
	public static final String[] SETTING_KEYS = new String[0];

	/** Флаги рекламы ad_setting1 по умолчанию. */
	private static final String DEFAULT_AD_SETTING = "1;1;1;1;0";

	public boolean cheating = false;
	public int configVersion = 0;
	/** Очки за просмотр видео с наградой (не больше 5000). */
	public int heyzapVideoReward = 5000;
	public int mobilecoreAutohide = 2;
	/** Выше этого счёта итог одиночной игры записывается в журнал очков (Analytics2.logResult). */
	public int scoreNeedForSendLogs = 990000;
	public int scoreNeedForSendHacks = 0;
	public int scoreLimitForCheaters = 0;
	public boolean useGenderFromAvatar = false;
	public String additionAd = "";
	public boolean appodealVideo = false;
	public boolean appodealRewardVideo = false;
	public boolean appodealVideoMplayer = false;
	public boolean heyzapVideo = false;
	public boolean techWorks = false;
	/** Новогодняя шапка ведущего; без настроек — по дате. */
	public boolean santaHat = GameManager.defaultSantaHat();
	public boolean logSent = false;
	public boolean crossPromoMillion = false;
	public boolean showAdOnExitRound = false;
	public boolean showHyperAd = false;
	public boolean showRotateWheelPromo = false;
	public boolean showNewPoleChudesPromo = false;
	public boolean renameApp = false;
	public int appVersionCode = 0;
	/** Сообщать о повторно найденном "себе" в онлайн-комнате. */
	public boolean reportErrors = false;

	// флаги рекламы из ad_setting1 ("1;1;1;1;0"), по порядку
	/** 1: видео с наградой (бонус очков) в итогах этапа. */
	public boolean rewardReady = true;
	/** 2: межстраничная реклама при выходе из итогов этапа. */
	public boolean interstitialReady = true;
	/** 3: реванш за просмотр видео в онлайн-турнире. */
	public boolean adsEnabled = true;
	/** 4: реклама после раунда онлайн-турнира. */
	public boolean adsAfterRound = true;
	/** 5: реклама в конце игры компании. */
	public boolean finishHandlerEnabled = false;

	private ObjectMap<String, int[]> settings = new ObjectMap<String, int[]>();

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	private AppSettings() {
		applyAdSetting(DEFAULT_AD_SETTING);
	}

	/** Флаги рекламы "1;1;1;1;0": видео с наградой, межстраничная, реванш за видео, после раунда, в конце игры компании. */
	public void applyAdSetting(String value) {
		boolean[] flags = new boolean[] {true, true, true, true, false};
		if (value != null) {
			String[] tokens = value.split(";");
			for (int i = 0; i < flags.length && i < tokens.length; i++) {
				flags[i] = tokens[i].trim().equals("1");
			}
		}
		rewardReady = flags[0];
		interstitialReady = flags[1];
		adsEnabled = flags[2];
		adsAfterRound = flags[3];
		finishHandlerEnabled = flags[4];
	}

	/** Настройка вида "a;b": два целых числа; непонятное значение даёт 0. */
	public void applySetting(String key, String value) {
		int[] pair = new int[2];
		if (value != null) {
			String[] tokens = value.split(";");
			for (int i = 0; i < pair.length && i < tokens.length; i++) {
				try {
					pair[i] = Integer.parseInt(tokens[i].trim());
				} catch (NumberFormatException e) {
					pair[i] = 0;
				}
			}
		}
		settings.put(key, pair);
	}
}
