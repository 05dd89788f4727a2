package fun.arts.studio.wheel.game.core.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.nio.charset.Charset;

import engine.base.ErrorLogger;
import engine.base.services.AchievementClient;
import engine.base.services.RoomMessageCallback;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Сессия онлайн-комнаты: игроки по местам (с ботами), id комнаты и хозяина, сообщения комнаты.
 * Сообщение — это тип и данные ("rotation", "symbol_sector_plus", "say_word", "two_box", "turn_timer_sync",
 * "player_info_ai"), передаётся байтами UTF-8 "тип#данные" каждому другому участнику-человеку через
 * AchievementClient.sendReliableMessage. Принятые сообщения комнаты (MultiplayerManager) передаются в receiveMessage().
 */
public class Analytics {

	/**
	 * An explicit UTF-8 is used for both encoding and decoding, so the bytes match whatever the
	 * device's default charset is.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * The receiver splits at the first '#' only. The type must not contain it, but the data may:
	 * "say_word#a#b" gives type "say_word" and data "a#b".
	 */
	private static final char SEPARATOR = '#';

	/** Получатель сообщений комнаты (контроллер онлайн-игры). */
	public interface MessageListener {
		void onMessageReceived(String type, String data, String senderParticipantId);
	}

	private static Analytics instance = null;

	/** Сессия идёт: игра в комнате началась и не закрыта. */
	public boolean active = false;
	/** Игра в режиме онлайн-турнира (для меню призов). */
	public boolean onlineMode = false;
	/** Порядок мест: false — создатель комнаты первым, true — по хэшу id участников. */
	public boolean useHashOrder = false;

	private final Array<PlayerData> players = new Array<PlayerData>();
	private String roomId;
	private String hostId;
	private boolean finished = false;
	private boolean botsEnabled = true;
	private MessageListener messageListener;

	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	private Analytics() {
	}

	// ---------------------------------------------------------------- комната

	/** Новая комната: начинается новая сессия. */
	public void setRoomId(String roomId) {
		this.roomId = roomId;
		// A null room id ends the session. Any new id starts a new one with finished reset.
		active = roomId != null;
		onlineMode = roomId != null;
		finished = false;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	/** Игроки комнаты по местам, включая ботов. */
	public Array<PlayerData> getOnlinePlayersData() {
		return players;
	}

	/** Пустые места комнаты занимают боты. */
	public boolean isBotsEnabled() {
		return botsEnabled;
	}

	/** Онлайн-игра окончена: уход игроков больше не учитывается. */
	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** Комната покинута: сессия закрыта. */
	public void close() {
		// Finished is set so that players leaving afterwards are ignored. The players list is
		// kept.
		active = false;
		onlineMode = false;
		finished = true;
		roomId = null;
		hostId = null;
	}

	// ---------------------------------------------------------------- сообщения

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public void sendMessage(String type, String data) {
		sendMessage(type, data, null);
	}

	/**
	 * Надёжно отправляет сообщение каждому другому участнику-человеку комнаты. Если получателей нет
	 * (в комнате только этот игрок и боты), сообщение считается доставленным сразу.
	 */
	public void sendMessage(String type, String data, RoomMessageCallback callback) {
		// While no session is active, sends are dropped and the callback is never called.
		if (!active) {
			return;	// комната покинута (после финала — супер-игра без комнаты)
		}
		byte[] message = encodeMessage(type, data);
		int recipients = 0;
		int humans = 0;
		AchievementClient client = GameManager.getInstance().getAchievementClient();
		for (PlayerData player : players) {
			// Only other humans still present with a participant id are counted and sent to.
			if (player.me || player.bot || player.left || player.participantId == null || player.participantId.isEmpty()) {
				continue;
			}
			humans++;
			// Without a client, one human is counted and the loop stops. Recipients stays 0, so
			// the callback gets status 1.
			if (client == null) {
				ErrorLogger.log(new Throwable("no AchievementClient to send " + type));
				break;
			}
			try {
				client.sendReliableMessage(message, player.participantId, callback);
				recipients++;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		Gdx.app.log("Gdx|Room", "send " + type + "=" + data + " recipients=" + recipients);
		// The callback is called here only when nobody was sent to. Otherwise it is left to the
		// client for each delivery.
		if (recipients == 0 && callback != null) {
			callback.onMessageSent(humans == 0 ? 0 : 1, -1, null);	// 1: не отправлено ни одному участнику-человеку
		}
	}

	/**
	 * Сообщение, принятое от участника комнаты. Сведения о боте ("player_info_ai") занимают место бота
	 * в списке игроков; все сообщения передаются получателю (setMessageListener).
	 */
	public void receiveMessage(byte[] message, String senderParticipantId) {
		String text = new String(message, UTF8);
		int separator = text.indexOf(SEPARATOR);
		// Text without a separator is a type with empty data.
		String type = separator < 0 ? text : text.substring(0, separator);
		String data = separator < 0 ? "" : text.substring(separator + 1);
		Gdx.app.log("Gdx|Room", "receive " + type + "=" + data + " from " + senderParticipantId);
		// Bot info is stored before the listener runs, so the listener already sees the updated
		// seats.
		if ("player_info_ai".equals(type)) {
			PlayerData bot = PlayerData.fromMessage(data);
			if (bot != null) {
				putBot(bot);
			}
		}
		if (messageListener != null) {
			messageListener.onMessageReceived(type, data, senderParticipantId);
		}
	}

	/**
	 * An existing bot with the same participant id is replaced. A human seat with that id is left
	 * untouched, and an unknown id is appended. bot.participantId must not be null.
	 */
	private void putBot(PlayerData bot) {
		for (int i = 0; i < players.size; i++) {
			PlayerData player = players.get(i);
			if (bot.participantId.equals(player.participantId)) {
				if (player.bot) {
					players.set(i, bot);
				}
				return;
			}
		}
		players.add(bot);
	}

	public static byte[] encodeMessage(String type, String data) {
		// Null data is sent as empty, so the receiver cannot tell null from "".
		return (type + SEPARATOR + (data == null ? "" : data)).getBytes(UTF8);
	}
}
