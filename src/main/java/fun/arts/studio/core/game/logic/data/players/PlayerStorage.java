/*
 * Singleton store of all player records and the three seats in play: playerIds holds the player id
 * for each seat and playerOrder the turn order, all persisted together as one encoded XML string
 * in preferences under mplayers. Construction loads the saved data and, when no player was read,
 * creates a human player and two AI players, then saves. addPlayer, shuffleOrder and resetPlayers
 * each save at once. getPlayer looks players up by id as a 1-based list position, which matches
 * the numbering addPlayer gives.
 */
package fun.arts.studio.core.game.logic.data.players;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;

import fun.arts.studio.core.game.logic.data.Avatar;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import engine.base.ErrorLogger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayerStorage
{
    private static PlayerStorage instance = null;

    private ArrayList<PlayerData> players = new ArrayList<PlayerData>();
    /**
     * Содержит p1, p2, p3
     */
    private int[] playerIds = new int[] {1, 2, 3};
    /**
     * Очередь
     */
    private int[] playerOrder = new int[] {0, 1, 2};

    public static PlayerStorage getInstance()
    {
        if (instance == null)
            instance = new PlayerStorage();
        return instance;
    }

    /**
     * Created lazily on first call; the constructor loads, and seeds defaults when needed, before
     * the instance is returned.
     */
    private PlayerStorage()
    {
        load();

        // Первая загрузка
        if (players.size() == 0)
        {
            PlayerData playerData = new PlayerData();
            String avatarData = GameManager.getInstance().getAvatarData();
            // The human player takes the avatar data supplied by GameManager when it is non-empty;
            // otherwise the default Avatar stays.
            if (avatarData != null && !avatarData.isEmpty()) {
                Avatar avatar = new Avatar();
                avatar.load(avatarData);
                playerData.setAvatar(avatar);
            }
            // addPlayer saves on each call, so first launch writes the storage three times before
            // the final save.
            addPlayer(playerData);

            PlayerData playerData2 = new PlayerData();
            playerData2.setName("КОМП1");
            playerData2.setAi(true);
            addPlayer(playerData2);

            PlayerData playerData3 = new PlayerData();
            playerData3.setName("КОМП2");
            playerData3.setAi(true);
            addPlayer(playerData3);

            save();
        }
    }

    /**
     * Players are appended without clearing the list first, so calling this again on a loaded
     * store would add the same players a second time.
     */
    public void load()
    {
        String mplayersString = null;
        String xml = null;
        try
        {
            mplayersString = GameManager.getInstance().getGame().getPreferences().getString("mplayers");
            if (mplayersString != null && !mplayersString.isEmpty())
                xml = GameAssets.getInstance().getByteTable().decode(mplayersString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
        Gdx.app.log("Gdx|MPlayerDataStorage|initFromXML", "mplayers=" + xml);
        if (xml != null)
            try
            {
                XmlReader xmlReader = new XmlReader();
                XmlReader.Element root = xmlReader.parse(xml);
                for (XmlReader.Element element : root.getChildrenByName("playerData"))
                {
                    PlayerData playerData = new PlayerData(element);
                    players.add(playerData);
                }
                // Missing seat attributes fall back to the field defaults, ids 1–3 and order 0–2.
                playerIds[0] = root.getInt("player1", 1);
                playerIds[1] = root.getInt("player2", 2);
                playerIds[2] = root.getInt("player3", 3);
                playerOrder[0] = root.getInt("player1order", 0);
                playerOrder[1] = root.getInt("player2order", 1);
                playerOrder[2] = root.getInt("player3order", 2);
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

            // Seats and order are attributes of root, and each player is written as a child
            // element by writeXml.
            xmlWriter.element("root")
                .attribute("player1", playerIds[0])
                .attribute("player2", playerIds[1])
                .attribute("player3", playerIds[2])
                .attribute("player1order", playerOrder[0])
                .attribute("player2order", playerOrder[1])
                .attribute("player3order", playerOrder[2]);

            if (players != null)
                for (PlayerData player : players)
                    player.writeXml(xmlWriter);
            xmlWriter.pop(); // root
            xmlWriter.flush();

            String xml = stringWriter.getBuffer().toString();
            xmlWriter.close();
            if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
                Gdx.app.log("Gdx", "save: " + xml);

            String stateEncrypt = GameAssets.getInstance().getByteTable().encode(xml);
            if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
                Gdx.app.log("Gdx", "stateEncrypt: " + stateEncrypt);

            GameManager.getInstance().getGame().getPreferences().putString("mplayers", stateEncrypt);
            GameManager.getInstance().getGame().getPreferences().flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    public int[] getPlayerIds()
    {
        return playerIds;
    }

    public int[] getPlayerOrder()
    {
        return playerOrder;
    }

    public void shuffleOrder()
    {
        // Arrays.asList gives a fixed-size list of boxed copies; shuffling it and writing the
        // three entries back permutes the order, e.g. {0, 1, 2} may become {2, 0, 1}.
        List<Integer> list = Arrays.asList(playerOrder[0], playerOrder[1], playerOrder[2]);
        Collections.shuffle(list);

        playerOrder[0] = list.get(0);
        playerOrder[1] = list.get(1);
        playerOrder[2] = list.get(2);
        save();
    }

    /**
     * Добавляет игрока, при необходимости назначает ему id, и сохраняет список
     */
    public void addPlayer(PlayerData playerData)
    {
        // A player without an id gets the next 1-based position, e.g. the third player added gets
        // 3, which lets getPlayer index by id - 1.
        if (playerData.getId() == -1)
            playerData.setId(players.size() + 1);

        players.add(playerData);
        save();
    }

    public PlayerData getPlayer(int id)
    {
        // Returns null when id exceeds the player count; e.g. with 3 players, id 4 gives null and
        // id 2 gives the second entry.
        return players.size() < id ? null : players.get(id - 1);
    }

    public ArrayList<PlayerData> getPlayers()
    {
        // Returns the live list, so changes by callers affect what the next save writes.
        return players;
    }

    public void resetPlayers()
    {
        // Clears only the per-game points and banishment; lifetime statistics such as games and
        // wins are kept.
        for (PlayerData player : players)
        {
            player.setPoints(0);
            player.setBanished(false);
        }
        save();
    }
}
