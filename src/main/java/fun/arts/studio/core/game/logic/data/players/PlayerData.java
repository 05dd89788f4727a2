/*
 * One player's profile and current-game status, read from and written to a playerData XML element.
 * Both directions must use the same attribute names, e.g. wins is stored as "win". On read, points
 * and banished are optional and default to 0 and false, and avatarData is loaded only when it is
 * non-empty, otherwise the default Avatar stays.
 */
package fun.arts.studio.core.game.logic.data.players;

import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import fun.arts.studio.core.game.logic.data.Avatar;

import java.io.IOException;

public class PlayerData
{
    /**
     * -1 marks a player not yet numbered; PlayerStorage.addPlayer replaces it with the player's
     * 1-based position.
     */
    private int id = -1;
    private String name = "";
    private int games = 0;
    private int wins = 0;
    private int maxPoints = 0;
    private int prizes = 0;
    private boolean ai = false;
    private int points = 0;
    private boolean banished = false;
    private Avatar avatar = new Avatar();

    public PlayerData()
    { }

    public PlayerData(XmlReader.Element element)
    {
        // id, games, win, maxPoints, ai and prizes are read with no defaults, so the element must
        // carry them or the read fails.
        id = element.getInt("id");
        name = element.get("name");
        games = element.getInt("games");
        wins = element.getInt("win");
        maxPoints = element.getInt("maxPoints");
        ai = element.getBoolean("ai");
        banished = element.getBoolean("banished", false);
        prizes = element.getInt("prizes");
        points = element.getInt("points", 0);
        String data = element.get("avatarData", "");
        if (!data.isEmpty())
            avatar.load(data);
    }

    public void writeXml(XmlWriter writer) throws IOException
    {
        writer.element("playerData")
            .attribute("id", id)
            .attribute("name", name)
            .attribute("games", games)
            .attribute("win", wins)
            .attribute("prizes", prizes)
            .attribute("ai", ai)
            .attribute("avatarData", avatar.serialize())
            .attribute("maxPoints", maxPoints)
            .attribute("banished", banished)
            .attribute("points", points);
        // pop closes the element, so the next player is written as a sibling instead of a child.
        writer.pop(); // playerData
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getGames()
    {
        return games;
    }

    public int getWins()
    {
        return wins;
    }

    public int getMaxPoints()
    {
        return maxPoints;
    }

    public boolean isAi()
    {
        return ai;
    }

    public void setAi(boolean ai)
    {
        this.ai = ai;
    }

    public int getPrizes()
    {
        return prizes;
    }

    public void setPrizes(int prizes)
    {
        this.prizes = prizes;
    }

    public void setAvatar(Avatar avatar)
    {
        this.avatar = avatar;
    }

    public Avatar getAvatar()
    {
        return avatar;
    }

    public int getPoints()
    {
        return points;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public boolean isBanished()
    {
        return banished;
    }

    public void setBanished(boolean banished)
    {
        this.banished = banished;
    }

    /**
     * PlayerStorage's first-launch setup adds the human player first, so that player gets id 1 and
     * the two AI players get 2 and 3.
     */
    public boolean isFirstPlayer()
    {
        return id == 1;
    }

    /**
     * Updates lifetime statistics after a game: games always grows by one, wins and prizes grow by
     * one when flagged, and maxPoints keeps the best score; e.g. scores of 120 then 90 leave 120.
     * The per-game points field is left untouched.
     */
    public void recordGame(boolean won, int score, boolean prized)
    {
        games++;
        if (won)
            wins++;
        if (prized)
            prizes++;
        if (score > maxPoints)
            maxPoints = score;
    }
}
