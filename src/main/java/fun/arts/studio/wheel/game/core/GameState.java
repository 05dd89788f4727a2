/*
 * Holds the single-player game's progress and settings in one lazily created singleton that is
 * kept in the game's preferences. save() turns every instance field except pendingSymbols into
 * XML: a root element, an optional playersData list and an optional me element. It passes that XML
 * through the byte table's encode and stores it under "state_xml"; create() builds an instance and
 * restore() reverses those steps. Setters return this so calls can be chained, but they change
 * memory only until save() runs. While GameManager reports multiplayer mode, several getters
 * answer from the core logic players GameState, and the three clear methods refuse to change
 * anything.
 */
package fun.arts.studio.wheel.game.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import engine.base.ErrorLogger;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.wheel.game.core.manager.GameManager;

import java.io.StringWriter;

public class GameState {

	/**
	 * Filled by the first getInstance() call and reused after that.
	 */
	private static GameState instance = null;

    /**
     * These four public flags are saved and restored with the round progress, but resetState()
     * leaves them untouched, so they survive a new game.
     */
    public boolean haveCheatApp = false;
	public int adIndex = 0;
	public boolean wasHintRollBaraban = false;
	public boolean soundOn = true;

	/**
	 * Millisecond wall-clock stamp that save() sets to the current time just before writing;
	 * restore() reads it back.
	 */
	private long time = 0;
	/**
	 * Round, questionId and series use -1 for "not set", and resetState() puts them back to -1.
	 */
	private int round = -1;
	private int questionId = -1;
	private PlayerData[] playersData = null;
	private int activePlayer = 0;
	private int series = -1;
	private PlayerData me = null;
	private boolean wasBankrotOnRound = false;
	private int superPrize = -1;	// ид приза текущего суперприза
	private int superPrizeQuestionId = -1;
	private String selectedPrizes;
	/**
	 * state and value are set as a pair through setStateWithValue, so a plain setState also clears
	 * value to null.
	 */
	private int state = -1;
	private String value = null;

	/**
	 * Symbol lists are semicolon-separated integer strings such as "4;9;2", and null when empty.
	 */
	private String openedSymbols;
	/**
	 * save() never writes pendingSymbols, so it lives only in memory; convertPendingSymbols()
	 * empties it into sayedSymbols.
	 */
	private String pendingSymbols;
	private String sayedSymbols;
	
	/**
	 * The first call reads preferences through GameManager, so the game and its preferences must
	 * already be reachable by then.
	 */
	public static GameState getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	public GameState() {
	}

	public void save() {
		time = System.currentTimeMillis();
		try {
			StringWriter stringWriter = new StringWriter();
			XmlWriter xmlWriter = new XmlWriter(stringWriter);
			XmlWriter root1 = xmlWriter.element("root");
			// XmlWriter writes a null String attribute as the text "null", and restore() turns
			// that text back into null. The key "sayedSymbols2" must match the one restore()
			// reads.
			root1
                .attribute("haveCheatApp", haveCheatApp)
				.attribute("adIndex", adIndex)
				.attribute("wasHintRollBaraban", wasHintRollBaraban)
				.attribute("soundOn", soundOn)
					.attribute("time", time)
					.attribute("round", round)
					.attribute("questionId", questionId)
					.attribute("activePlayer", activePlayer)
					.attribute("series", series)
					.attribute("openedSymbols", openedSymbols)
					.attribute("sayedSymbols2", sayedSymbols)
					.attribute("wasBankrotOnRound", wasBankrotOnRound)
					.attribute("selectedPrizes", selectedPrizes)
					.attribute("superPrize", superPrize)
					.attribute("superPrizeQuestionId", superPrizeQuestionId)
					.attribute("state", state)
					.attribute("value", value);
			// Players are written as child elements in array order, and restore() rebuilds the
			// array by child index, so the order survives a round trip.
			if (playersData != null) {
				xmlWriter.element("playersData");
				for (PlayerData pd : playersData) {
					xmlWriter.element("playerData")
						.attribute("name", pd.name)
							.attribute("points", pd.getPoints())
							.attribute("me", pd.me)
							.attribute("avatar", pd.avatar)
                            .attribute("gender", pd.gender)
                            .attribute("avatarId", pd.avatarId);
					// Each pop closes the current playerData element; without it the next player
					// would be nested inside the previous one.
					xmlWriter.pop();
				}
				xmlWriter.pop();
			}
			// The me element carries no gender or avatarId, so those two values are not kept for
			// me across a restart.
			if (me != null) {
				xmlWriter.element("me")
						.attribute("name", me.name)
						.attribute("points", me.getPoints())
						.attribute("me", me.me)
						.attribute("avatar", me.avatar);
				xmlWriter.pop();
			}
			xmlWriter.pop(); // root
            xmlWriter.flush();
			// The buffer is read after flush so that all written text is in it.
			String result1 = stringWriter.getBuffer().toString();
			xmlWriter.close();
            // The readable XML is logged only on desktop builds; the stored value is the encoded
            // form.
            if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
                Gdx.app.log("Gdx|GameState", "save state_xml: " + result1);
            }

            String encode = GameAssets.getInstance().getByteTable().encode(result1);

            GameManager.getInstance().getGame().getPreferences().putString("state_xml", encode);
			// putString only stages the value, and flush writes the preferences to storage.
			GameManager.getInstance().getGame().getPreferences().flush();
		} catch(Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Fields keep their declared defaults when nothing is stored or the stored text cannot be
	 * read.
	 */
	public static GameState create() {
		GameState gameState = new GameState();
		gameState.restore();

		return gameState;
	}


	private void restore() {
		String stateXML = null;
		try {
			String encode = GameManager.getInstance().getGame().getPreferences().getString("state_xml");
			// A missing or empty preference leaves stateXML null, so the parse step is skipped.
			if(encode!=null&&!encode.isEmpty()) {
                stateXML = GameAssets.getInstance().getByteTable().decode(encode);
            }
		} catch(Exception e) {
			e.printStackTrace();
			ErrorLogger.log(e);
		}
		Gdx.app.log("Gdx|GameState|initFromXML", "stateXML=" + stateXML);

		if (stateXML != null) {
			try {
				XmlReader reader = new XmlReader();
				XmlReader.Element root = reader.parse(stateXML);

				haveCheatApp = root.getBoolean("haveCheatApp", false);
				adIndex = root.getInt("adIndex", 0);
				wasHintRollBaraban = root.getBoolean("wasHintRollBaraban", false);
				soundOn = root.getBoolean("soundOn", true);

				time = Long.parseLong(root.get("time", "0"));
				round = root.getInt("round", -1);
				questionId = root.getInt("questionId", -1);
				activePlayer = root.getInt("activePlayer", 0);
				series = root.getInt("series", -1);
				// значения null сохранены строкой "null"
				openedSymbols = root.get("openedSymbols");
				// root.get without a default throws when the attribute is absent. The outer catch
				// then logs it, and every field assigned after that point keeps its previous
				// value.
				if(openedSymbols.equals("null")) openedSymbols = null;
				sayedSymbols = root.get("sayedSymbols2");
				if(sayedSymbols.equals("null")) sayedSymbols = null;
				wasBankrotOnRound = root.getBoolean("wasBankrotOnRound", false);
				selectedPrizes = root.get("selectedPrizes");
				if(selectedPrizes.equals("null")) selectedPrizes = null;
				superPrize = root.getInt("superPrize", -1);
				superPrizeQuestionId = root.getInt("superPrizeQuestionId", -1);
				state = root.getInt("state", -1);
				value = root.get("value");
				if(value.equals("null")) value = null;

				XmlReader.Element playersDataEl = root.getChildByName("playersData");
				if(playersDataEl != null) {
					int childCount = playersDataEl.getChildCount();
					// Every child of playersData is taken as one player, so the array length
					// equals the number of saved playerData elements.
					playersData = new PlayerData[childCount];
					for (int i = 0; i < childCount; i++) {
						XmlReader.Element playerData = playersDataEl.getChild(i);
						playersData[i] = new PlayerData();
						playersData[i].name = playerData.get("name");
						if(playersData[i].name.equals("null")) playersData[i].name = null;
						playersData[i].me = playerData.getBoolean("me");
						playersData[i].setPoints(playerData.getInt("points"));
						playersData[i].avatar = playerData.get("avatar");
						// gender and avatarId are read in their own try, so a player element
						// without them still loads with whatever PlayerData holds for those
						// fields.
						try {
							playersData[i].gender = playerData.getInt("gender");
							playersData[i].avatarId = playerData.getInt("avatarId");
						} catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(playersData[i].avatar.equals("null")) playersData[i].avatar = null;
					}
				}
				XmlReader.Element meEl = root.getChildByName("me");
				if(meEl != null) {
					me = new PlayerData();
					me.name = meEl.get("name");
					if(me.name.equals("null")) me.name = null;
					// reset() runs before points and the me flag are assigned, so the restored
					// values are not overwritten.
					me.reset();
					me.setPoints(meEl.getInt("points"));
					me.me = meEl.getBoolean("me");
					me.avatar = meEl.get("avatar");
					if(me.avatar.equals("null")) me.avatar = null;
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
				e.printStackTrace();
			}

		}
	}

	public GameState setState(int state) {
		return setStateWithValue(state, null);
	}

	public GameState setStateWithValue(int state, String value) {
		this.state = state;
		this.value = value;
		return this;
	}

	public GameState setRound(int round) {
		this.round = round;
		return this;
	}

	public GameState setQuestionId(int questionId) {
		this.questionId = questionId;
        return this;
	}

	public GameState setPlayersData(PlayerData[] playersData) {
		this.playersData = playersData;
        return this;
	}

	public GameState setSeries(int series) {
		this.series = series;
        return this;
	}

    public GameState setActivePlayer(int activePlayer) {
		this.activePlayer = activePlayer;
        return this;
	}


	public int getRound() {
		return round;
	}

	public PlayerData[] getPlayersData() {
		return playersData;
	}

	public int getQuestionId() {
        // This getter and the ones for active player, state, value, opened and sayed symbols and
        // series read the core logic players GameState while multiplayer mode is on; otherwise
        // they return this object's fields.
        return GameManager.getInstance().isMultiplayerMode() ? fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getQuestionId() : questionId;
	}



    public int getActivePlayer() {
        return GameManager.getInstance().isMultiplayerMode() ? fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getActivePlayer() : activePlayer;
	}

	public int getState() {
        return GameManager.getInstance().isMultiplayerMode() ? fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getState() : state;
	}

	public String getValue() {
        return GameManager.getInstance().isMultiplayerMode() ? fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getValue() : value;
	}

	public String getOpenedSymbols() {
        return GameManager.getInstance().isMultiplayerMode() ? fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getOpenedSymbols() : openedSymbols;
	}

	/**
	 * Appends in order without checking for duplicates. For example, with openedSymbols null and
	 * symbols [4, 9] the result is "4;9", and adding [2] then gives "4;9;2".
	 */
	public GameState addOpenedSymbols(IntArray symbols) {
		for (int i = 0; i < symbols.size; i++) {
			int symbol = symbols.get(i);
			if (openedSymbols != null && !openedSymbols.isEmpty()) {
				openedSymbols += ";" + symbol;
			} else {
				openedSymbols = "" + symbol;
			}
		}
        return this;
	}

	/**
	 * Each pending entry is parsed as a float and rounded, 6 is dropped and anything above 6 moves
	 * down by one. For example, pending "3;6;8" appends 3 and 7, giving "3;7" when sayedSymbols
	 * was empty. The result is saved at once; nothing happens when pendingSymbols is null or
	 * empty.
	 */
	public void convertPendingSymbols() {
		if(pendingSymbols != null && !pendingSymbols.isEmpty()) {
			String[] pendingSymsStr = pendingSymbols.split(";");
			for(String s: pendingSymsStr) {
				int syml = MathUtils.round(Float.parseFloat(s));
				// символ 6 пропускается, следующие сдвигаются на один
				if(syml == 6) continue;
				if(syml > 6) syml = syml-1;
				if(sayedSymbols != null && !sayedSymbols.isEmpty()) sayedSymbols += ";" + syml;
				else sayedSymbols = "" + syml;
			}
			pendingSymbols = null;
			save();
		}
	}

	public String getSayedSymbols() {
        return GameManager.getInstance().isMultiplayerMode() ? fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getSayedSymbols() : sayedSymbols;
	}

	public GameState addSayedSymbol(int symbol) {
		// Same append rule as addOpenedSymbols: null or empty starts a new string, otherwise ";"
		// and the symbol are added.
		if(sayedSymbols != null && !sayedSymbols.isEmpty()) sayedSymbols += ";" + symbol;
		else sayedSymbols = "" + symbol;
        return this;
	}

	public int getSeries() {
        return GameManager.getInstance().isMultiplayerMode() ? fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getSeries() : series;
	}

    /**
     * Goes through getMe(), so me is created if needed and reset() runs before the points are set.
     */
    public GameState setMePoints(int meScore) {
        getMe().setPoints(meScore);
        return this;
    }
    public int getMePoints(){
	    return getMe().getPoints();
    }
	/**
	 * Creates me on first use and calls reset() on every access before returning it.
	 */
	public PlayerData getMe() {
		if(me == null) me = new PlayerData();
		me.reset();
		return me;
	}

    public GameState setSelectedPrizes(String selectedPrizes) {
        this.selectedPrizes = selectedPrizes;
        return this;
    }

	public String getSelectedPrizes(){
		return selectedPrizes;
	}

    public int getSuperPrize() {
        return superPrize;
    }

    public GameState setSuperPrize(int superPrize) {
        this.superPrize = superPrize;
        return this;
    }

    public int getSuperPrizeQuestionId() {
        return superPrizeQuestionId;
    }

    public GameState setSuperPrizeQuestionId(int superPrizeQuestionId) {
        this.superPrizeQuestionId = superPrizeQuestionId;
        return this;
    }

	public boolean isWasBankrotOnRound() {
		return this.wasBankrotOnRound;
	}

	public void setWasBankrotOnRound(boolean wasBankrot) {
		this.wasBankrotOnRound = wasBankrot;
	}

	/**
	 * In multiplayer mode this only logs and returns. Otherwise it clears the round progress and
	 * GameManager's haveUnfinishedGame flag, but leaves prizes, superPrize, me and the settings
	 * flags alone. Nothing is persisted until save().
	 */
	public GameState resetState() {
		if(GameManager.getInstance().isMultiplayerMode()) {
			Gdx.app.log("Gdx","ERROR ON LOGIC. TRY TO CLEAN GAMESTATE, WHEN isMplayerMode!!!");
			return this;
			}
        state = -1;
        value = null;
        round = -1;
        questionId = -1;
        playersData = null;
        activePlayer = 0;
        series = -1;
        openedSymbols = null;
        pendingSymbols = null;
        sayedSymbols = null;
        superPrizeQuestionId = -1;
        wasBankrotOnRound = false;
		GameManager.getInstance().haveUnfinishedGame = false;
        return this;
    }

	/**
	 * Clears only selectedPrizes and superPrize; superPrizeQuestionId is left as it is.
	 */
	public GameState clearPrizes() {
		if(GameManager.getInstance().isMultiplayerMode()){
			Gdx.app.log("Gdx","ERROR ON LOGIC. TRY TO cleanPrizes GAMESTATE, WHEN isMplayerMode!!!");
			return this;
		}
		selectedPrizes = null;
		superPrize = -1;
		return this;
	}

	/**
	 * Same multiplayer guard as resetState; it clears only the three symbol strings.
	 */
	public GameState clearSymbols() {
		if(GameManager.getInstance().isMultiplayerMode()){
			Gdx.app.log("Gdx","ERROR ON LOGIC. TRY TO clearSymbols GAMESTATE, WHEN isMplayerMode!!!");
			return this;
		}
		openedSymbols = null;
		pendingSymbols = null;
		sayedSymbols = null;
		return this;
	}

}
