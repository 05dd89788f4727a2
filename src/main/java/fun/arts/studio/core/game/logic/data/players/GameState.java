/*
 * Singleton snapshot of the round in progress: question id, active seat index, series, a state
 * code with an optional value, and the opened and said symbols as semicolon-joined strings. It is
 * persisted as one encoded XML string in the game preferences under mplayer_state_xml. The first
 * getInstance call loads it; setters change it in memory and return this for chaining, and nothing
 * is stored until save is called. addPoints and reset reach into PlayerStorage, whose player
 * records the active seat index refers to.
 */
package fun.arts.studio.core.game.logic.data.players;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import engine.base.ErrorLogger;

import java.io.StringWriter;

public class GameState
{
    private static GameState instance = null;

    private String openedSymbols;
    private String sayedSymbols;
    private int questionId = -1;
    private int activePlayer = 0;
    private int series = -1;

    private int state = -1;
    private String value = null;

    public static GameState getInstance()
    {
        if (instance == null)
        {
            // The instance is assigned only after load finishes; a failed load leaves the field
            // defaults in place.
            GameState gameState = new GameState();
            gameState.load();
            instance = gameState;
        }
        return instance;
    }

    private void load()
    {
        String stateString = null;
        String xml = null;
        try
        {
            stateString = GameManager.getInstance().getGame().getPreferences().getString("mplayer_state_xml");
            // A missing or empty preference skips decoding, leaving xml null so the parse below is
            // skipped and the defaults stay.
            if (stateString != null && !stateString.isEmpty())
                xml = GameAssets.getInstance().getByteTable().decode(stateString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
        Gdx.app.log("Gdx|MPlayerGameState|initFromXML", "mplayer_state_xml=" + xml);
        if (xml != null)
            try
            {
                XmlReader xmlReader = new XmlReader();
                XmlReader.Element root = xmlReader.parse(xml);

                // Missing numeric attributes fall back to the same values the fields start with.
                questionId = root.getInt("questionId", -1);
                activePlayer = root.getInt("activePlayer", 0);
                series = root.getInt("series", -1);
                openedSymbols = root.get("openedSymbols");
                // A stored literal "null" is mapped back to null, so a field that was null when
                // saved comes back as null.
                if (openedSymbols.equals("null"))
                    openedSymbols = null;
                // The attribute is named sayedSymbols2 in both load and save; renaming only one
                // side would drop the said symbols.
                sayedSymbols = root.get("sayedSymbols2");
                if (sayedSymbols.equals("null"))
                    sayedSymbols = null;

                state = root.getInt("state", -1);
                value = root.get("value");
                if (value.equals("null"))
                    value = null;
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
                e.printStackTrace();
            }
    }

    public void save()
    {
        try
        {
            StringWriter stringWriter = new StringWriter();
            XmlWriter xmlWriter = new XmlWriter(stringWriter);

            // Every field is written as an attribute of a single root element, which has no
            // children.
            xmlWriter.element("root")
                .attribute("questionId", questionId)
                .attribute("activePlayer", activePlayer)
                .attribute("series", series)
                .attribute("openedSymbols", openedSymbols)
                .attribute("sayedSymbols2", sayedSymbols)
                .attribute("state", state)
                .attribute("value", value);

            xmlWriter.pop(); // root
            xmlWriter.flush();

            String xml = stringWriter.getBuffer().toString();
            xmlWriter.close();
            if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
                Gdx.app.log("Gdx|MPlayerGameState", "save mplayer_state_xml: " + xml);

            // Encoded with the asset byte table before storing, the counterpart of the decode in
            // load.
            String stateEncrypt = GameAssets.getInstance().getByteTable().encode(xml);

            GameManager.getInstance().getGame().getPreferences().putString("mplayer_state_xml", stateEncrypt);
            // Preferences.flush commits the value to storage; putString alone only changes it in
            // memory.
            GameManager.getInstance().getGame().getPreferences().flush();
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    public GameState setState(int state)
    {
        // Setting a state always clears any value left from the previous state.
        return setStateAndValue(state, null);
    }

    public GameState setStateAndValue(int state, String value)
    {
        this.state = state;
        this.value = value;
        return this;
    }

    public GameState setQuestionId(int questionId)
    {
        this.questionId = questionId;
        return this;
    }

    public int getQuestionId()
    {
        return questionId;
    }

    public GameState setSeries(int series)
    {
        this.series = series;
        return this;
    }

    public int getActivePlayer()
    {
        return activePlayer;
    }

    public GameState setActivePlayer(int activePlayer)
    {
        this.activePlayer = activePlayer;
        return this;
    }

    public int getState()
    {
        return state;
    }

    public GameState addPoints(int points)
    {
        // activePlayer is a seat index 0–2 into PlayerStorage's playerIds, not a player id; e.g.
        // activePlayer 1 with ids {1, 2, 3} credits player 2. The points are saved through
        // PlayerStorage at once, unlike this object's own fields.
        int[] ids = PlayerStorage.getInstance().getPlayerIds();
        int id = ids[activePlayer];
        PlayerData playerData = PlayerStorage.getInstance().getPlayer(id);
        playerData.setPoints(playerData.getPoints() + points);
        PlayerStorage.getInstance().save();
        return this;
    }

    public String getValue()
    {
        return value;
    }

    public String getOpenedSymbols()
    {
        return openedSymbols;
    }

    public GameState addOpenedSymbols(IntArray openedSymbols)
    {
        for (int i = 0; i < openedSymbols.size; i++)
        {
            int openedSymbol = openedSymbols.get(i);
            // Each symbol is appended after a ';', so adding 4 and then 7 to "2" gives "2;4;7"; an
            // empty array leaves the string as it was, null included.
            if (this.openedSymbols != null && !this.openedSymbols.isEmpty())
                this.openedSymbols = this.openedSymbols + ";" + openedSymbol;
            else
                this.openedSymbols = "" + openedSymbol;
        }
        return this;
    }

    public String getSayedSymbols()
    {
        return sayedSymbols;
    }

    public GameState addSayedSymbol(int sayedSymbol)
    {
        // When the string is null or empty, the first symbol is stored on its own, e.g. "5", and
        // later ones are joined with ';'.
        if (this.sayedSymbols != null && !this.sayedSymbols.isEmpty())
            this.sayedSymbols = this.sayedSymbols + ";" + sayedSymbol;
        else
            this.sayedSymbols = "" + sayedSymbol;
        return this;
    }

    public int getSeries()
    {
        return series;
    }

    /**
     * Restores the defaults a fresh instance has and clears every player's points and banished
     * flag, which PlayerStorage saves; this object itself is stored only when save is called.
     */
    public GameState reset()
    {
        state = -1;
        value = null;
        questionId = -1;
        activePlayer = 0;
        series = -1;
        openedSymbols = null;
        sayedSymbols = null;
        PlayerStorage.getInstance().resetPlayers();
        return this;
    }
}
