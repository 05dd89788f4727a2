/*
 * Holds the three seats around the wheel and the player data behind them, and tracks whose turn it
 * is in currentIndex. Three loaders fill players: saved session state or a fresh shuffled table,
 * PlayerStorage, or the online player list. Each then pushes players[i] into seats[i] and
 * highlights the current seat. During play, advanceTurn, addCurrentScore and goBankrupt act on
 * players[currentIndex] and seats[currentIndex] together, so the two arrays must stay
 * index-aligned. Online updates reach seats through participantId in updateSeatPlayer and
 * markPlayerLeft.
 */
package fun.arts.studio.app.game.core.ui.host;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import engine.base.ErrorLogger;

import fun.arts.studio.wheel.game.core.OnlineGameState;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.app.game.core.ui.Wheel;
import fun.arts.studio.app.core.game.controller.AchievementTracker;
import fun.arts.studio.core.game.logic.data.Avatar;
import fun.arts.studio.wheel.game.core.data.PlayerData;
import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.game.core.services.Analytics2;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class SeatGroup extends WidgetGroup {
    /**
     * Each loader pairs players[i] with seats[i]; loadSessionPlayers may replace the whole array
     * with the one GameState holds.
     */
    private PlayerData players[] = new PlayerData[3];
    private PlayerSeat seats[] = new PlayerSeat[3];
    /**
     * Index of the player whose turn it is; incrementIndex wraps it within 0–2.
     */
    private int currentIndex = 0;
    /**
     * Scale that each loader gives every seat.
     */
    private float seatScale = 1;
    private GameScreen game;

    public SeatGroup(GameScreen game) {
        this.game = game;
        for (int i = 0; i < 3; i++) {
            players[i] = new PlayerData();
        }
        for(int i = 0; i < 3; i++) {
            seats[i] = new PlayerSeat(i, game);
        }
        // Added in reverse order
        for(int i = 2; i >= 0; i--) {
            addActor(seats[i]);
        }
        layoutSeats();
    }

    /**
     * Seats 0 and 2 are centred on the wheel's left and right edges at 90% of its height. Seat 1
     * is centred horizontally at the wheel's top, 5% higher when the design code is 216. Only Y
     * values are multiplied by the wheel scale. Example: wheel x 100, width 400, seat width 120
     * gives seat x values 40, 240 and 440.
     */
    private void layoutSeats() {
        Wheel field = game.currentField();
        float offX = seats[0].getWidth() * 0.5f;

        seats[0].setPosition(
            field.getX() - offX,
            (field.getY() + field.getHeight() * 0.9f)
            * field.getScale());

        float avWidth = seats[0].getWidth() * 0.5f;
        float sx1 = (field.getX() + field.getWidth() * 0.5f) - avWidth;
        float sy1 = ((GameAssets.getInstance().detectDesignCode() == 216 ? 1.05f : 1) * field.getHeight()
            + field.getY())
            * field.getScale();

        seats[1].setPosition(
            sx1,
            sy1);

        seats[2].setPosition(
            field.getX() + field.getWidth() - offX,
            field.getScale()
                * (field.getY() + field.getHeight() * 0.9f));
    }

    /**
     * Restores players and the active index from GameState when saved. Otherwise the local player
     * goes in slot 0 with two bots, then swaps with a random slot 0–2. The local entry then takes
     * the current points, and the current name unless it equals the fixed string checked below.
     * The result is saved before the seats are shown.
     */
    public void loadSessionPlayers() {
        layoutSeats();
        currentIndex = 0;

        // Use the stored players data if present
        if (GameState.getInstance().getPlayersData() != null) {
            players = GameState.getInstance().getPlayersData();
            currentIndex = GameState.getInstance().getActivePlayer();
        }

        else {
            players[0].setup(GameState.getInstance().getMe().name, GameState.getInstance().getMe().getPoints());
            players[1].setupAsBot(0);
            players[2].setupAsBot(1);

            // Shuffle
            int swapIndex = MathUtils.random(0, 2);
            // Example: swapIndex 2 moves the local player to seat 2 and the second bot to seat 0;
            // 0 leaves the order as it is.
            if (swapIndex > 0) {
                PlayerData temp = players[swapIndex];
                players[swapIndex] = players[0];
                players[0] = temp;
            }
        }

        // Set everything correctly
        int i = 0;
        for (PlayerData player : players) {
            if(player.me) {
                if(!GameState.getInstance().getMe().name.equals("Гость")) {
                    player.name = GameState.getInstance().getMe().name;
                }
                player.setPoints(GameState.getInstance().getMe().getPoints());
            }
            seats[i].setPlayerData(player);
            seats[i].setLocal(player.me);
            seats[i].setName(player.name);
            // Using animateScore rather than setScore means the text appears at the bottom of the
            // bob.
            seats[i].animateScore(player.getPoints());
            seats[i].setScale(seatScale);
            // Every seat is unhighlighted here and only the current one is highlighted after the
            // loop, so setHighlighted sees a real change.
            seats[i].setHighlighted(false);

            i++;
        }
        seats[currentIndex].setHighlighted(true);

        // Save state
        GameState.getInstance().setPlayersData(players).save();

        // Seats
        showAllSeats();
    }

    /**
     * Rebuilds the table from PlayerStorage. order maps seat i to a slot, and ids maps that slot
     * to a storage id. Example: order {2,0,1} puts the player whose id is at slot 2 into seat 0.
     * The stored record overwrites fields of the existing PlayerData objects. The active index is
     * read afterwards from the players package's GameState.
     */
    public void loadSavedPlayers() {
        layoutSeats();
        currentIndex = 0;

        int ids[] = PlayerStorage.getInstance().getPlayerIds();
        int order[] = PlayerStorage.getInstance().getPlayerOrder();

        for (int i = 0; i < 3; i++){
            int uid = order[i];
            int playerId = ids[uid];
            fun.arts.studio.core.game.logic.data.players.PlayerData storedPlayer = PlayerStorage.getInstance().getPlayer(playerId);
            players[i].setup(storedPlayer.getName(), storedPlayer.getPoints());
            players[i].bot = storedPlayer.isAi();
            players[i].me = storedPlayer.isFirstPlayer();
            players[i].storedAvatar = storedPlayer.getAvatar();
            // Lets addCurrentScore write points back to the same stored record.
            players[i].storageId = playerId;
            players[i].left = storedPlayer.isBanished();
        }

        // Set everything correctly
        int i = 0;
        for (PlayerData player : players) {
            seats[i].setPlayerData(player);
            seats[i].setLocal(player.me);
            seats[i].setName(player.name);
            seats[i].animateScore(player.getPoints());
            seats[i].setScale(seatScale);
            seats[i].setHighlighted(false);
            // setCardInfo ignores the local seat, so only other players' stored avatars are
            // applied.
            seats[i].setCardInfo(player.storedAvatar);
            if(player.left) {
                seats[i].clearScore();
            }
            i++;
        }

        currentIndex = fun.arts.studio.core.game.logic.data.players.GameState.getInstance().getActivePlayer();
        seats[currentIndex].setHighlighted(true);
        showAllSeats();
    }

    /**
     * Copies the online list into the leading entries of players, logging an error when fewer than
     * three arrive. Entries past the list's size keep their earlier PlayerData. Seats are set up
     * as in the other loaders, and seat 0 is highlighted because currentIndex is reset to 0.
     */
    public void loadOnlinePlayers() {
        layoutSeats();
        currentIndex = 0;

        Array<PlayerData> onlineData = Analytics.getInstance().getOnlinePlayersData();
        int size = onlineData.size;

        if(size < 3) {
            ErrorLogger.log(new Exception(
                "Not all players! n=" + size +
                " onlinePlayersData=" + onlineData.toString()
            ));
        }

        for(int i = 0; i < size; i++) {
            players[i] = onlineData.get(i);
        }

        // Set everything correctly
        int i = 0;
        for (PlayerData player : players) {
            seats[i].setPlayerData(player);
            seats[i].setLocal(player.me);
            seats[i].setName(player.name);
            seats[i].animateScore(player.getPoints());
            seats[i].setScale(seatScale);
            seats[i].setHighlighted(false);
            seats[i].setCardInfo(player.storedAvatar);
            if(player.left) {
                seats[i].clearScore();
            }
            i++;
        }
        seats[currentIndex].setHighlighted(true);

        showAllSeats();
    }

    /**
     * Finds the first seat whose participantId equals playerKey and updates its name. It animates
     * the parsed points only once the online round is above 0, then applies the serialized avatar.
     * When that string is null, empty or fails to parse, the card shows cardText instead. Returns
     * whether a seat matched. Integer.parseInt throws NumberFormatException on non-numeric points.
     */
    public boolean updateSeatPlayer(String serCim, String cardText, String playerKey, String playerName, String playerPointsStr){
        for(PlayerSeat seat : seats) {
            if (seat.getPlayerData() != null &&
                seat.getPlayerData().participantId.equals(playerKey)) {

                seat.getPlayerData().name = playerName;
                seat.setName(playerName);

                if (playerPointsStr != null &&
                    OnlineGameState.getInstance().getRound() > 0) {
                    seat.animateScore(Integer.parseInt(playerPointsStr));
                }

                // Recognize the avatar from the message
                Avatar avatar = new Avatar();
                boolean avatarMissing = false;
                if (serCim != null &&
                    !serCim.isEmpty()) {

                    avatar.load(serCim);
                    // Если смогли считать нормально
                    if (!avatar.hasErrors()) {

                        // Не показываем заставку для новых карт
                        seat.setCardInfo(avatar);
                    } else {

                        // Были ошибки при считывании
                        avatarMissing = true;
                    }
                } else {

                    // Нет аватара
                    avatarMissing = true;
                }

                // Показываем сообщение
                if (avatarMissing) {
                    seat.showCardMessage(cardText);
                }
                return true;
            }
        }
        return false;
    }

    public void showAllSeats() {
        setSeatsVisible(true);
    }

    /**
     * Showing affects all three seats, while hiding skips the current one. Example: with
     * currentIndex 1 and visible false, only seats 0 and 2 are hidden.
     */
    public void setSeatsVisible(boolean visible) {
        for (int i = 0; i < 3; i++) {
            if (visible || i != currentIndex) {
                seats[i].setVisible(visible);
            }
        }
    }

    /**
     * Slides the current seat to seat 0's position over 0.8 s with exp10 easing, then marks it
     * local, which loads the local avatar. The seat is looked up through currentIndex when the
     * final action runs, not when it is queued. For index 0 the seat is only made visible.
     */
    public void showCurrentSeat() {
        // Ensure current is visible
        seats[currentIndex].setVisible(true);

        // Move to the first seat's place
        if (currentIndex != 0) {
            seats[currentIndex].addAction(Actions.sequence(
                Actions.moveTo(
                    seats[0].getX(),
                    seats[0].getY(),
                    0.8f,
                    Interpolation.exp10),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // Set local
                        seats[currentIndex].setLocal(true);
                        return true;
                    }
                }
            ));
        }
    }

    public void revealSeats() {
        for(int i = 0; i < 3; i++) {
            seats[i].setVisible(true);
        }
    }

    /**
     * Reveals seats 0, 1 and 2 at 0, 0.5 and 1.0 s, then runs finalAction at 2.5 s. The sequence
     * lives on seats[0], which still acts while hidden because scene2d acts on invisible actors.
     * clearActions cancels it.
     */
    public void animateSeatsIn(final Action finalAction) {
        // the seats loaded shown; they appear one by one
        for (PlayerSeat seat : seats) {
            seat.setVisible(false);
        }
        seats[0].addAction(Actions.sequence(
            seatRevealAction(0),
            Actions.delay(0.5f),
            seatRevealAction(1),
            Actions.delay(0.5f),
            seatRevealAction(2),
            Actions.delay(1.5f),
            finalAction
        ));
    }

    /**
     * One-shot action that shows seats[index] and finishes in the same frame.
     */
    private Action seatRevealAction(final int index) {
        return new Action() {
            @Override
            public boolean act(float delta) {
                seats[index].setVisible(true);
                return true;
            }
        };
    }

    public boolean isCurrentMine() {
        return players[currentIndex].me;
    }

    public boolean isCurrentBot() {
        return players[currentIndex].bot;
    }

    public void clearCurrentSeat() {
        seats[currentIndex].clearScore();
    }

    /**
     * Unhighlights the old seat but leaves the new one plain; call highlightCurrent afterwards. i
     * must be 0–2, since later calls index seats with it.
     */
    public void setCurrentIndex(int i) {
        seats[currentIndex].setHighlighted(false);
        currentIndex = i;
    }

    /**
     * Moves to the next seat, wrapping from 2 to 0, and steps past up to two departed players.
     * Example: from 0 with seat 1 gone it lands on 2, and if seat 2 is gone too it lands on 0. The
     * new seat is not highlighted here.
     */
    public int advanceTurn() {
        seats[currentIndex].setHighlighted(false);
        incrementIndex();

        // Step over a player who left
        if (players[currentIndex].left) {
            incrementIndex();
        }

        // Step over a player who left
        if (players[currentIndex].left) {
            incrementIndex();
        }
        return currentIndex;
    }

    private void incrementIndex() {
        currentIndex++;
        if (currentIndex >= seats.length) {
            currentIndex = 0;
        }
    }

    public void highlightCurrent() {
        seats[currentIndex].setHighlighted(true);
    }

    /**
     * Zeroes the current player's points and animates the score to 0. Only an offline
     * single-player loss by the local player is logged, with the lost points as a negative value.
     */
    public void goBankrupt() {
        int cur = players[currentIndex].getPoints();
        players[currentIndex].setPoints(0);
        seats[currentIndex].animateScore(0);

        if (!GameManager.getInstance().isOnlineGame()) {
            if (!GameManager.getInstance().isMultiplayerMode()
                && players[currentIndex].me) {
                Analytics2.getInstance().logEvent("bankrot", -cur, 0);
            }
        }
    }

    /**
     * Adds sc to the current points and animates the total: 300 plus 150 shows 450. For the local
     * player in an active online game, the total goes to OnlineGameState. In offline multiplayer
     * it is written to the PlayerStorage record found by storageId, and storage is saved at once.
     */
    public void addCurrentScore(int sc) {
        int cur = players[currentIndex].getPoints();
        cur += sc;
        players[currentIndex].setPoints(cur);
        seats[currentIndex].animateScore(cur);

        // Send current point for online game
        if(players[currentIndex].me
            && GameManager.getInstance().isOnlineGame()
            && Analytics.getInstance().active
        ) {
            OnlineGameState.getInstance().setPoints(cur);
        }

        // Update stored points for session play
        if(!GameManager.getInstance().isOnlineGame() && GameManager.getInstance().isMultiplayerMode()) {
           fun.arts.studio.core.game.logic.data.players.PlayerData player = PlayerStorage.getInstance().getPlayer(players[currentIndex].storageId);
           player.setPoints(cur);
           PlayerStorage.getInstance().save();
        }
    }

    public PlayerData getCurrentPlayer() {
        return players[currentIndex];
    }

    /**
     * Ignored once analytics reports the match finished. The matching seat is cleared, and a turn
     * skip is recorded if it was the current seat. The matching player is then flagged left and a
     * toast names them. Seats and players are searched separately, and any exception is logged
     * rather than thrown.
     */
    public void markPlayerLeft(String playerKey) {

        if(!Analytics.getInstance().isFinished()) {
            try {
                for(int i = 0; i < seats.length; i++) {
                    PlayerSeat seat = seats[i];
                    if (seat.getPlayerData() != null &&
                        seat.getPlayerData().participantId != null &&
                        seat.getPlayerData().participantId.equals(playerKey)) {
                        if (i == currentIndex) {
                            AchievementTracker.getInstance().skipTurn();
                        }
                        seat.clearScore();
                        break;
                    }
                }
                for (PlayerData player : players) {
                    if (player.participantId.equals(playerKey)) {
                        player.left = true;
                        AchievementTracker.getInstance().getScreen().getGame().getAchievementClient().showToast(
                            player.name + " покинул игру.");
                        break;
                    }
                }
            } catch(Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    public PlayerSeat getCurrentSeat() {
        return seats[currentIndex];
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Counts seats whose player data is flagged left, the same flag that advanceTurn steps over.
     */
    public int countLeft() {
        int count = 0;
        for (PlayerSeat seat : seats) {
            if (seat.getPlayerData().left) {
                count++;
            }
        }
        return count;
    }

    /**
     * Clears only the seat actors' own actions, such as showCurrentSeat's slide and
     * animateSeatsIn's sequence. Score-label and bubble actions keep running, and the group's own
     * actions remain because super is not called.
     */
    @Override
    public void clearActions() {
        for(PlayerSeat seat : seats) {
            seat.clearActions();
        }
    }

    /**
     * Returns the live array, so changes made by callers affect the seats' data.
     */
    public PlayerData[] getPlayers() {
        return players;
    }

    /**
     * Returns the entry flagged me. Failing that, it matches by the current GameState name and
     * sets me on that entry so later lookups find it directly. If both fail, it logs the names and
     * points it saw and returns null; a null array is logged separately.
     */
    public PlayerData findMyPlayer() {
        // Find by boolean value
        if(players != null) {
            for (PlayerData player : players) {
                if(player.me) {
                    return player;
                }
            }
        }

        // Find by name
        if(players != null) {
            String playerName = GameState.getInstance().getMe().name;

            String infoDebug = "GameManager.get().debugWasExitOnWin=" + GameManager.getInstance().debugWasExitOnWin + ";";
            for (PlayerData player : players) {
                infoDebug = infoDebug + player.name + "," + player.getPoints() + ";";
                if (player.name.equals(playerName)) {
                    player.me = true;
                    return player;
                }
            }

            ErrorLogger.log(
                new Throwable(
                    "getMyPlayerData==null!!! " +
                        "playerName=" + playerName + " " +
                        "infoDebug=" + infoDebug));
            return null;
        } else {
            ErrorLogger.log(
                new Throwable(
                    "playersData==null!!! " +
                        "GameManager.get().debugWasExitOnWin=" + GameManager.getInstance().debugWasExitOnWin));
            return null;
        }
    }

    /**
     * Clears the name, points and local flag of each entry in place; the bot, left and participant
     * fields are left untouched.
     */
    public void resetPlayers() {
        for(PlayerData player : players) {
            player.name = "";
            player.setPoints(0);
            player.me = false;
        }
    }
}
