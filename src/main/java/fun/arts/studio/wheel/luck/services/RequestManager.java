/*
 * Links the game's item gifts with the Play Games requests API. It sends an item as a gift, turns
 * received gift requests into catalog items shown to the player, and accepts them so their item
 * ids are recorded with Blocklist.addBlocked. A single lazily created instance holds the activity
 * and helper passed to init, and init must run before anything else uses them. Received requests
 * arrive either from the inbox activity result or from a reload started by the request listener;
 * both paths end in showRequests, which stores them for acceptRequests to use and later clear. The
 * callback from a send is held in pendingCallback until the send activity returns.
 */
package fun.arts.studio.wheel.luck.services;

import engine.base.ErrorLogger;
import engine.base.services.ActionCallback;
import engine.base.services.AchievementClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.StreamUtils;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;

import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.core.game.logic.data.items.Item;
import fun.arts.studio.core.game.logic.data.items.ItemCatalog;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.luck.Main;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RequestManager {

    /**
     * Shared instance, created on the first getInstance call and never replaced.
     */
    private static RequestManager instance = null;
    private GameHelper gameHelper;
    private Main game;
    /**
     * Set by sendGift before a gift is sent. It runs once and is then cleared, but only when the
     * send activity for request code 6003 returns RESULT_OK. A failed or cancelled send leaves it
     * in place until the next sendGift overwrites it.
     */
    private ActionCallback pendingCallback = null;

    /**
     * Last list given to showRequests; acceptRequests reads it and sets it to null once the accept
     * result arrives.
     */
    private ArrayList<GameRequest> requests;//сохраненые запросы до сохранения

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private RequestManager() {
    }

    /**
     * Must run before any other method: game is the Android context for toasts, dialogs and
     * startActivityForResult, and gameHelper supplies the API client.
     */
    public void init(Main game, GameHelper gameHelper) {
        this.game = game;
        this.gameHelper = gameHelper;
    }

    /**
     * Handles results of the three request activities and always returns false, so the caller gets
     * no sign that a code was handled. An inbox result (6001) with RESULT_OK and data goes to
     * showRequests. 6002 only reports a failed send. 6003 is the gift send started by sendGift; it
     * reports failure or success, and on success runs the pending callback.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 6001:// Inbox
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<GameRequest> incomingRequests = Games.Requests.getGameRequestsFromInboxResponse(data);
                    showRequests(incomingRequests);
                } else {
                    Gdx.app.log("Gdx", "Failed to process inbox result: "
                            + "resultCode = " + resultCode + ", " + "data = " + (data == null ? "null" : "valid"));
                }
                break;
            case 6002:// Разослать запросы
                if (resultCode == 10007) {// sending the request failed
                    Toast.makeText(game, "FAILED TO SEND REQUEST!", Toast.LENGTH_LONG).show();
                }
                break;
            case 6003:// Разослать запросы
                if (resultCode == 10007) {// sending the request failed
                    Toast.makeText(game, "Не удалось отправить подарок.", Toast.LENGTH_LONG).show();
                } else if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(game, "Подарок успешно отправлен!", Toast.LENGTH_LONG).show();
                    // Cleared after running so that a later success without a new sendGift cannot
                    // fire the same callback again.
                    if (pendingCallback != null) {
                        pendingCallback.onComplete();
                        pendingCallback = null;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Only the gift type is handled, and only while the API client is connected; otherwise nothing
     * happens and the callback is not stored. The item's sprite region is copied out of its
     * texture into a PNG cached under cache/<itemId>. That PNG is decoded back into an Android
     * Bitmap and used as the request image. The request payload is the item id as text, so item 42
     * travels as the bytes of "42".
     */
    public void sendGift(int requestType, int itemId, ActionCallback callback) {
        if (gameHelper.getApiClient() != null && gameHelper.getApiClient().isConnected()) {
            switch (requestType) {
                case GameRequest.TYPE_GIFT: {
                    pendingCallback = callback;
                    Item itemData = ItemCatalog.getInstance().getItem(itemId);
                    if (itemData == null) {
                        Gdx.app.log("Gdx", "item==null itemId=" + itemId);
                        ErrorLogger.log(new Throwable("item==null itemId=" + itemId));
                        return;
                    } else {
                        // The final sprite is preferred and the item sprite is the fallback; if
                        // neither exists, the send is abandoned after logging.
                        Sprite sprite = GameAssets.getInstance().getFinalSprite(itemData.image);
                        if (sprite == null) {
                            sprite = GameAssets.getInstance().getItemSprite(itemData.image);
                            if (sprite == null) {
                                Gdx.app.log("Gdx", "ERROR! NOT FOUND! itemData.image=" + itemData.image);
                                ErrorLogger.log(new Throwable("NOT FOUND! itemData.image=" + itemData.image));
                                return;
                            }
                        }
                        Texture texture = sprite.getTexture();
                        TextureData textureData = texture.getTextureData();
                        // consumePixmap needs prepared texture data, so it is prepared first when
                        // it is not.
                        if (!textureData.isPrepared()) {
                            textureData.prepare();
                        }
                        // This pixmap covers the whole texture, which may be an atlas page, not
                        // just this sprite; it is disposed in the finally block.
                        Pixmap spriteTexture = texture.getTextureData().consumePixmap();

                        int regionWidth = sprite.getRegionWidth();
                        int regionHeight = sprite.getRegionHeight();
                        // Copies the sprite's region pixel by pixel, offset by the region origin:
                        // a 64x64 region at (128, 0) reads texture pixels x 128..191 and y 0..63.
                        Pixmap region = new Pixmap(regionWidth, regionHeight, Pixmap.Format.RGBA8888);
                        for (int x = 0; x < regionWidth; x++) {
                            for (int y = 0; y < regionHeight; y++) {
                                int pixel = spriteTexture.getPixel(x + sprite.getRegionX(), y + sprite.getRegionY());
                                region.drawPixel(x, y, pixel);
                            }
                        }
                        // The PNG is written only when no file exists yet for this item id, so a
                        // cached file is reused as it is.
                        FileHandle fileHandle = Gdx.files.local("cache/" + itemId);
                        if (!fileHandle.exists()) {
                            PixmapIO.writePNG(fileHandle, region);
                        }
                        //Загружаем png в Bitmap
                        Bitmap bitmapImg = null;
                        FileInputStream pngStream = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            pngStream = new FileInputStream(fileHandle.file());
                            bitmapImg = BitmapFactory.decodeStream(pngStream, null, options);
                            Gdx.app.log("Gdx|getSendIntent", "itemId=" + itemId);
                            // The decimal item id is the request data, which parseItem on the
                            // receiving side reads back with Integer.parseInt. The result of this
                            // activity returns to onActivityResult as code 6003.
                            Intent intent = Games.Requests.getSendIntent(gameHelper.getApiClient(), requestType, String.valueOf(itemId).getBytes(), 7, bitmapImg, "Подарок!");
                            game.startActivityForResult(intent, 6003);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            StreamUtils.closeQuietly(pngStream);
                            region.dispose();
                            spriteTexture.dispose();
                        }
                    }

                }
                break;
            }
        }
    }

    /**
     * Stores the list even when it is null or empty, which replaces any earlier unaccepted
     * requests, and then returns early. Otherwise it waits 2 seconds on the activity's handler and
     * converts the requests to items. If any request cannot be mapped to a catalog item, it offers
     * an update prompt (when enabled) instead of showing anything. If all map, it hands the items
     * to the game app.
     */
    public void showRequests(final ArrayList<GameRequest> requestList) {

        requests = requestList;
        if (this.requests == null || this.requests.size() == 0) {
            return;
        }

        game.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Item> items = toItems(requestList);
                // A null list means at least one request's data matched no known item, so no gift
                // from this list is shown.
                if (items == null) {
                    if (GameManager.getInstance().isUpdatePromptEnabled()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(game);
                        builder.setMessage("У Вас есть входящие подарки. Чтобы их можно было забрать, нужно обновить игру.")
                                .setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GameManager.getInstance().getAchievementClient().openUpdatePage();
                                    }
                                })
                                .setNegativeButton("Позже", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.create().show();
                    }
                    return;
                }

                // showGifts runs on the libGDX render thread through postRunnable, because this
                // runnable runs on the Android handler's thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameApp().showGifts(items);
                    }
                });

            }
        }, 2000);

    }

    /**
     * Returns null as soon as one request has no matching catalog item, even when the others map
     * fine. Requests of other types whose data parses are left out. Each gift's item gets the
     * sender's display name as its label.
     */
    private ArrayList<Item> toItems(ArrayList<GameRequest> requestList) {
        ArrayList<Item> items = new ArrayList<Item>();
        for (GameRequest r : requestList) {
            Item item = parseItem(r);
            if (item == null) {
                items = null;
                break;
            }
            if (r.getType() == GameRequest.TYPE_GIFT) {
                item.label = r.getSender().getDisplayName();

                items.add(item);
            }
        }
        return items;
    }

    /**
     * Callback invoked when we request the list of requests from the API.
     */
    private final ResultCallback<Requests.LoadRequestsResult> loadCallback = new ResultCallback<Requests.LoadRequestsResult>() {
        @Override
        public void onResult(Requests.LoadRequestsResult result) {
            handleLoadResult(result);
        }

        // Copies each gift request out of the loaded buffer with freeze, so the copies outlive
        // buffer.release, then passes them to showRequests as the full current gift list.
        void handleLoadResult(Requests.LoadRequestsResult result) {
            GameRequestBuffer buffer = result.getRequests(GameRequest.TYPE_GIFT);
            ArrayList<GameRequest> gifts = new ArrayList<GameRequest>();
            for (GameRequest r : buffer) {
                gifts.add(r.freeze());
            }
            buffer.release();
            showRequests(gifts);
        }
    };


    /**
     * Accepts all stored requests in one call. In the async result it takes each id that was
     * accepted (outcome 0), is a gift and has a parseable item. For each such id it adds the item
     * to the blocklist and saves it; when the player is signed in and the item's category is
     * blocked, it also unlocks one achievement and increments three others by 1. A sync is
     * requested if any gift was processed, and the stored list is cleared either way.
     */
    public void acceptRequests() {
        if (requests == null || requests.size() == 0) {
            return;
        }
        ArrayList<String> requestIds = new ArrayList<String>();
        // Maps ids back to their request objects, because the result carries only ids. Ids in the
        // result that were not sent from here are skipped.
        final HashMap<String, GameRequest> requestsById = new HashMap<String, GameRequest>();
        for (GameRequest r : requests) {
            String requestId = r.getRequestId();
            requestIds.add(requestId);
            requestsById.put(requestId, r);
            Gdx.app.log("Gdx", "Processing request " + requestId);
        }
        PendingResult<Requests.UpdateRequestsResult> result = Games.Requests.acceptRequests(gameHelper.getApiClient(), requestIds);
        result.setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
            @Override
            public void onResult(Requests.UpdateRequestsResult result) {
                handleUpdate(result);
            }


            void handleUpdate(Requests.UpdateRequestsResult result) {
                AchievementClient achievementClient = GameManager.getInstance().getAchievementClient();
                boolean dataChanged = false;
                for (String requestId : result.getRequestIds()) {
                    if (!requestsById.containsKey(requestId)) {
                        continue;
                    }
                    // 0: the request was accepted
                    if (result.getRequestOutcome(requestId) != 0) {
                        continue;
                    }
                    GameRequest req = requestsById.get(requestId);
                    switch (req.getType()) {
                        case GameRequest.TYPE_GIFT:
                            Item item = parseItem(req);
                            if (item != null) {
                                // When the data does not parse, the switch breaks here, so that
                                // request does not set dataChanged.
                                Blocklist.getInstance().addBlocked(item.id);
                            } else {
                                break;
                            }

                            // Checked after the add, so the category state already includes this
                            // newly added item.
                            boolean isBlocked = Blocklist.getInstance().isCategoryBlocked(item.categoryId);
                            Blocklist.getInstance().save();
                            if (achievementClient.isSignedIn() && isBlocked) {
                                achievementClient.unlockAchievement("CgkI0rLDqvwEEAIQCA");
                                achievementClient.incrementAchievement("CgkI0rLDqvwEEAIQCQ", 1);
                                achievementClient.incrementAchievement("CgkI0rLDqvwEEAIQCg", 1);
                                achievementClient.incrementAchievement("CgkI0rLDqvwEEAIQCw", 1);
                            }
                            dataChanged = true;
                            break;
                    }
                }
                if (dataChanged) {
                    achievementClient.requestSync(0);
                }
                // Cleared only when the result arrives, so calling acceptRequests again before
                // then sends the same ids again.
                requests = null;
            }

        });


    }

    /**
     * Reads the request data as a decimal item id. Returns null, after logging, when the data is
     * not a number, and returns the catalog lookup as is otherwise, which may be null.
     */
    private Item parseItem(GameRequest req) {
        Item item = null;
        try {
            int itemId = Integer.parseInt(new String(req.getData()));
            item = ItemCatalog.getInstance().getItem(itemId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return item;
    }

    private int countUnexpired(GameRequestBuffer requests) {
        int count = 0;
        if (requests == null) {
            return count;
        }
        for (Iterator<GameRequest> iterator = requests.iterator(); iterator.hasNext(); ) {
            GameRequest r = iterator.next();
            if (r.getExpirationTimestamp() > System.currentTimeMillis()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The results go to loadCallback, which keeps only gift requests.
     */
    private void loadRequests() {
        // inbound requests of all types, expiring soonest first
        PendingResult<Requests.LoadRequestsResult> result = Games.Requests.loadRequests(
                gameHelper.getApiClient(), 0,
                65535, 0);
        result.setResultCallback(loadCallback);
    }

    /**
     * On a new gift it shows a toast naming the sender and reloads all pending requests, so
     * showRequests gets the whole current gift list rather than just this one. Other request types
     * are ignored. A removal also triggers a reload.
     */
    private final OnRequestReceivedListener requestListener = new OnRequestReceivedListener() {
        @Override
        public void onRequestReceived(GameRequest request) {
            String senderName = request.getSender().getDisplayName();
            String notifyMsg;

            switch (request.getType()) {
                case GameRequest.TYPE_GIFT:
                    notifyMsg = "У Вас новый подарок от " + senderName + "!";
                    break;
                default:
                    // unknown request type
                    return;
            }
            Toast.makeText(game, notifyMsg, Toast.LENGTH_LONG).show();
            loadRequests();
        }

        @Override
        public void onRequestRemoved(String s) {
            loadRequests();
        }
    };
}
