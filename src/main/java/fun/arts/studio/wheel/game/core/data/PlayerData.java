package fun.arts.studio.wheel.game.core.data;

import fun.arts.studio.core.game.logic.data.Avatar;

/**
 * Игрок за одним из трёх мест игры: человек на этом устройстве, бот, игрок компании или участник онлайн-комнаты.
 */
public class PlayerData {

	/** Имя местного игрока, пока он не вошёл в сервис игр. */
	public static final String GUEST_NAME = "Гость";

	/** Боты: имя, группа картинки (0 — мужская, 1 — женская), номер картинки. */
	private static final String[] BOT_NAMES = new String[] {"Аркадий", "Марина", "Степан"};
	private static final int[] BOT_GENDERS = new int[] {0, 1, 0};

	public String name;
	/** Местный игрок (человек на этом устройстве). */
	public boolean me = false;
	/** Игрок компьютера. */
	public boolean bot = false;
	/** Аватар строкой (сохранённая одиночная игра); "null" при чтении превращается в null. */
	public String avatar;
	/** Группа картинки аватара (GameAssets.getAvatar(gender, avatarId)). */
	public int gender = 0;
	/** Номер картинки аватара; -1 — нет картинки. */
	public int avatarId = -1;
	/** Адрес картинки профиля в сервисе игр. */
	public String avatarUrl;
	/** Идентификатор игрока в сервисе игр. */
	public String googleId = "";
	/** Идентификатор участника онлайн-комнаты (у ботов "bot" + номер места). */
	public String participantId = "";
	/** Игрок вышел из игры (онлайн) или выбыл (компания). */
	public boolean left = false;
	/** Аватар сохранённого игрока компании. */
	public Avatar storedAvatar;
	/** Номер игрока компании в PlayerStorage (с 1); -1 — не игрок компании. */
	public int storageId = -1;
	/** Изменения очков этого игрока пишутся в журнал очков (Analytics2). */
	public boolean analyticsEnabled = true;

	private int points = 0;

	public PlayerData() {
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * Приводит профиль местного игрока к рабочему виду: пустое имя становится "Гость", флаги — флагами человека
	 * на этом устройстве. Имя и очки сохраняются.
	 */
	public void reset() {
		if (name == null || name.trim().isEmpty()) {
			name = GUEST_NAME;
		}
		me = true;
		bot = false;
		left = false;
		analyticsEnabled = true;
	}

	/** Место человека на этом устройстве с его именем и очками. */
	public void setup(String name, int points) {
		this.name = name;
		this.points = points;
		me = true;
		bot = false;
		left = false;
		analyticsEnabled = true;
	}

	/** Место бота с номером i (0..2): имя и картинка зависят только от номера, поэтому на всех устройствах комнаты одинаковы. */
	public void setupAsBot(int i) {
		int index = Math.abs(i) % BOT_NAMES.length;
		name = BOT_NAMES[index];
		gender = BOT_GENDERS[index];
		avatarId = index;
		avatar = null;
		avatarUrl = null;
		googleId = "";
		participantId = "bot" + i;
		points = 0;
		me = false;
		bot = true;
		left = false;
		storageId = -1;
		analyticsEnabled = false;
	}

	/**
	 * Сведения о боте для других участников комнаты ("player_info_ai"):
	 * "participantId;points;gender;avatarId;имя" (имя последним: в нём может быть ';').
	 */
	public String toMessage() {
		return participantId + ";" + points + ";" + gender + ";" + avatarId + ";" + (name == null ? "" : name);
	}

	/** Бот из сообщения toMessage(); null, если сообщение не разобрать. */
	public static PlayerData fromMessage(String message) {
		if (message == null) {
			return null;
		}
		String[] tokens = message.split(";", 5);
		if (tokens.length < 5) {
			return null;
		}
		try {
			PlayerData playerData = new PlayerData();
			playerData.participantId = tokens[0];
			playerData.points = Integer.parseInt(tokens[1].trim());
			playerData.gender = Integer.parseInt(tokens[2].trim());
			playerData.avatarId = Integer.parseInt(tokens[3].trim());
			playerData.name = tokens[4];
			playerData.bot = true;
			playerData.analyticsEnabled = false;
			return playerData;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "PlayerData{name=" + name + ", points=" + points + ", me=" + me + ", bot=" + bot
				+ ", participantId=" + participantId + ", left=" + left + "}";
	}
}
