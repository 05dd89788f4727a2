/*
 * Keeps the online match's progress: round number, points, rematch points, last round result, an
 * unfinished-game flag and the prize selection. It is a lazily created singleton restored from the
 * "online_state_xml" preference. save() writes it back as one XML root element passed through the
 * byte table's encode, the same scheme as the single-player GameState but under its own key.
 * Setters chain and change memory only, so callers must call save() to persist. reset() returns
 * every field to its initial value.
 */
package fun.arts.studio.wheel.game.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import engine.base.ErrorLogger;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.manager.GameManager;

import java.io.StringWriter;

public class OnlineGameState {

    private static OnlineGameState instance = null;

    private boolean haveUnfinishedGame = false;
    /**
     * Counts up from 0 through nextRound(), which never takes it past 3.
     */
    private int round = 0;
    private boolean lastRoundWon = false;
    private int points = 0;
    private int pointsRematch = 0;
    private int superPrize = -1;    // ид приза текущего суперприза
    private int superPrizeQuestionId = -1;
    /**
     * Starts as "" rather than null, and restore() and reset() also use "", so this field is never
     * null unless a caller sets it.
     */
    private String selectedPrizes = "";

    /**
     * The first call reads preferences through GameManager, so the game must be reachable by then.
     */
    public static OnlineGameState getInstance() {
        if(instance == null) instance = create();
        return instance;
    }

    public static OnlineGameState create() {
        OnlineGameState gameState = new OnlineGameState();
        gameState.restore();

        return gameState;
    }


    private void restore() {
        String stateXML = null;
        try {
            String encode = GameManager.getInstance().getGame().getPreferences().getString("online_state_xml");
            // When nothing is stored, every field keeps its initial value.
            if(encode!=null&&!encode.isEmpty()) {
                stateXML = GameAssets.getInstance().getByteTable().decode(encode);
            }
        } catch(Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
        Gdx.app.log("Gdx|OnlineGameState|initFromXML", "stateXML=" + stateXML);

        if (stateXML != null) {
            try {
                XmlReader reader = new XmlReader();
                XmlReader.Element root = reader.parse(stateXML);

                // Each attribute is read with a default equal to the field's initial value and to
                // what reset() sets, so a missing attribute acts like a fresh match.
                round = root.getInt("round", 0);
                points = root.getInt("points", 0);
                pointsRematch = root.getInt("pointsRematch", 0);
                lastRoundWon = root.getBoolean("lastRoundWon", false);
                haveUnfinishedGame = root.getBoolean("haveUnfinishedGame", false);

                selectedPrizes = root.get("selectedPrizes", "");
                superPrize = root.getInt("superPrize", -1);
                superPrizeQuestionId = root.getInt("superPrizeQuestionId", -1);

            } catch (Exception e) {
                ErrorLogger.log(e);
                e.printStackTrace();
            }

        }
    }

    public void save() {
        try {
            StringWriter stringWriter = new StringWriter();
            XmlWriter xmlWriter = new XmlWriter(stringWriter);
            XmlWriter root1 = xmlWriter.element("root");
            root1
                    .attribute("lastRoundWon", lastRoundWon)
                    .attribute("haveUnfinishedGame", haveUnfinishedGame)
                    .attribute("round", round)
                    .attribute("pointsRematch", pointsRematch)
                    .attribute("points", points)
                    .attribute("selectedPrizes", selectedPrizes)
                    .attribute("superPrize", superPrize)
                    .attribute("superPrizeQuestionId", superPrizeQuestionId);
            // Only the root element is written, so one pop closes the document.
            xmlWriter.pop(); // root
            xmlWriter.flush();
            String result1 = stringWriter.getBuffer().toString();
            xmlWriter.close();
            // Plain XML is logged on desktop only; the preference holds the encoded form.
            if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
                Gdx.app.log("Gdx|OnlineGameState", "save state_xml: " + result1);
            }
            String encode = GameAssets.getInstance().getByteTable().encode(result1);
            GameManager.getInstance().getGame().getPreferences().putString("online_state_xml", encode);
            // putString stages the value and flush writes it to storage; a failure before
            // putString leaves the old stored value in place.
            GameManager.getInstance().getGame().getPreferences().flush();
		} catch(Exception e) {
			ErrorLogger.log(e);
        }


    }


    public String getSelectedPrizes() {
        return selectedPrizes;
    }

    public OnlineGameState setSelectedPrizes(String selectedPrizes) {
        this.selectedPrizes = selectedPrizes;
        return this;
    }

    public boolean isHaveUnfinishedGame() {
        return haveUnfinishedGame;
    }

    public OnlineGameState setHaveUnfinishedGame(boolean haveUnfinishedGame) {
        this.haveUnfinishedGame = haveUnfinishedGame;
        return this;
    }

    public boolean isLastRoundWon() {
        return lastRoundWon;
    }

    public OnlineGameState setLastRoundWon(boolean lastRoundWon) {
        this.lastRoundWon = lastRoundWon;
        return this;
    }

    public int getRound() {
        return round;
    }

    public OnlineGameState setRound(int round) {
        this.round = round;
        return this;
    }

    public int getPoints() {
        return points;
    }

    public OnlineGameState setPoints(int points) {
        this.points = points;
        return this;
    }

    public int getPointsRematch() {
        return pointsRematch;
    }

    public OnlineGameState setPointsRematch(int pointsRematch) {
        this.pointsRematch = pointsRematch;
        return this;
    }


    public int getSuperPrize() {
        return superPrize;
    }

    public OnlineGameState setSuperPrize(int superPrize) {
        this.superPrize = superPrize;
        return this;
    }

    public int getSuperPrizeQuestionId() {
        return superPrizeQuestionId;
    }

    public OnlineGameState setSuperPrizeQuestionId(int superPrizeQuestionId) {
        this.superPrizeQuestionId = superPrizeQuestionId;
        return this;
    }

    /**
     * Unlike the single-player resetState, this has no multiplayer guard and also clears the prize
     * fields. It does not save.
     */
    public OnlineGameState reset() {
            round = 0;
        haveUnfinishedGame = false;
        lastRoundWon = false;
        points = 0;
        pointsRematch = 0;
        selectedPrizes = "";
        superPrize = -1;
        superPrizeQuestionId = -1;
        return this;
    }

    public void nextRound() {
        // The round stops at 3: successive calls from 0 give 1, 2, 3, and after that it stays at
        // 3.
        if(round < 3) round += 1;
    }
}
