/*
 * Loads and holds the game's texture regions, sounds and music in a lazily created singleton, and
 * works out per-axis scale factors for the current screen. Each atlas loader opens its atlas once,
 * guarded by its field, fills the public region fields and throws if a named region is missing;
 * the two item atlases can be disposed and loaded again. updateScreenMetrics derives designCode
 * and the static scaleX/scaleY from the screen and design aspect ratios, and scaleActor and its
 * siblings size actors from those factors, remembering sizes per actor so repeated calls do not
 * compound. Sprite lookups return null when the atlas they need is not loaded.
 */
package fun.arts.studio.core.game.main.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Графика, звуки, музыка и размеры экрана игры.
 * Картинки нарисованы для экрана размером designWidth x designHeight; сцена (StretchViewport этого размера)
 * растягивает его на весь экран, а scaleActor и соседние методы уменьшают картинки по одной из осей так,
 * чтобы на экране с другим соотношением сторон они не искажались.
 */
public class GameAssets {

    /**
     * Atlas paths are internal asset files, opened through loadAtlas.
     */
    private static final String ATLAS_SPLASH = "atlas/splash.atlas";
    private static final String ATLAS_UI = "atlas/ui.atlas";
    private static final String ATLAS_MENU = "atlas/menu.atlas";
    private static final String ATLAS_GAME = "atlas/game.atlas";
    private static final String ATLAS_PRIZES = "atlas/prizes.atlas";
    private static final String ATLAS_HELP = "atlas/help.atlas";
    private static final String ATLAS_ITEMS = "atlas/items.atlas";
    private static final String ATLAS_ITEMS_ONLINE = "atlas/items_online.atlas";
    private static final String SOUNDS_DIR = "sounds/";
    private static final String MUSIC_FILE = "music.ogg";
    private static final String CLICK_SOUND = "click.ogg";
    /**
     * Files preloaded by loadSounds; playSound and stopSound look sounds up by these same file
     * names, so any other name does nothing unless loadSound was called for it first.
     */
    private static final String[] SOUND_FILES = {"open.ogg", "sector_zero.ogg", "sector_2x_3x.ogg", "sector_plus.ogg",
            "box_is_empty.ogg", "box_with_money.ogg", CLICK_SOUND};

    private static GameAssets instance;

    /** Размер, под который нарисована графика; задаётся до create() */
    public static int designWidth = 800;
    /**
     * Together with designWidth, this is the fallback screen size when no real size is available
     * and the source of the design aspect ratio.
     */
    public static int designHeight = 480;

    /** Множители размеров картинок по осям */
    public static float scaleX = 1f;
    /**
     * Both factors stay at most 1 and at most one of them is below 1, because one is the inverse
     * ratio of the other clamped to 1; both stay 1 until updateScreenMetrics runs.
     */
    public static float scaleY = 1f;

    /** Исходные и выставленные размеры актёров без картинки, чтобы повторное масштабирование не накапливалось */
    private static final Map<Actor, float[]> scaledSizes = new WeakHashMap<Actor, float[]>();

    /**
     * Negative means the screen has not been measured yet; detectDesignCode measures on first use.
     */
    private int designCode = -1;

    /**
     * One shared cipher instance, handed out by getByteTable.
     */
    private final ByteTable byteTable = new ByteTable();
    private Skin skin;
    private final ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();
    /**
     * Stays null until loadMusic succeeds, and remains null without an audio backend or when
     * loading fails, so getMusic can return null.
     */
    private Music music;

    private TextureAtlas splashAtlas;
    private TextureAtlas menuAtlas;
    private TextureAtlas gameAtlas;
    private TextureAtlas prizesAtlas;
    private TextureAtlas helpAtlas;
    private TextureAtlas itemsAtlas;
    /**
     * The private atlas fields double as loaded flags for their loaders and lookups.
     */
    private TextureAtlas itemsOnlineAtlas;

    /** Общие окна и кнопки; null, пока основная графика не загружена */
    public TextureAtlas mainAtlas;

    // заставка
    public TextureRegion splashTop;
    public TextureRegion splashMiddle;
    public TextureRegion splashBottom;

    // справка о режимах игры
    public TextureRegion helpMain;
    public TextureRegion helpCompany;
    public TextureRegion helpOnline;

    // игровой экран
    public TextureRegion gameBkg;
    public TextureRegion tablo;
    public TextureRegion cellMarkerTop;
    public TextureRegion buttonTabloZoom;
    public TextureRegion buttonExit;
    public TextureRegion gameRound;
    public TextureRegion cell;
    public TextureRegion bigTablo;
    public TextureRegion baraban;
    public TextureRegion selector;
    public TextureRegion gameHand;
    public TextureRegion leaderBase;
    public TextureRegion spareSprite;
    public TextureRegion leaderHand;
    public TextureRegion[] mouthSprites;
    public TextureRegion[] eyesSprites;
    public TextureRegion santaHat;
    public TextureRegion leaderMillionBase;
    public TextureRegion[] leaderMillionMouths;
    public TextureRegion bubble;
    public TextureRegion bubblePlayer;
    public TextureRegion salver;
    public TextureRegion boxFront;
    public TextureRegion boxInside;
    public TextureRegion boxTop;
    public TextureRegion boxMoney;
    public TextureRegion buttonGreen;
    public TextureRegion turnTimerBack;
    public TextureRegion turnTimerCell;

    // меню и игроки
    public TextureRegion playerPanel;
    public TextureRegion playerPanelActive;
    public TextureRegion playerItemEdit;
    public TextureRegion panelPlayers;
    public TextureRegion panelPlayersArrow;
    public TextureRegion panelPlayersItem;
    public TextureRegion panelPlayersPlus;
    public TextureRegion avatarFrame;
    public TextureRegion playerAvatar;
    public TextureRegion buttonSingle;
    public TextureRegion miniButtonSettings;
    public TextureRegion miniButtonReset;
    public TextureRegion miniButtonPlay;

    // окна и кнопки
    public TextureRegion panel;
    public TextureRegion bottomLine;
    public TextureRegion buttonMini;
    public TextureRegion buttonBlue;
    public TextureRegion buttonVideo;
    public TextureRegion sticker;
    public TextureRegion roundInfo;
    public TextureRegion roundInfoGlow;
    public TextureRegion buttonBackground;
    public TextureRegion markRect;
    public TextureRegion markRectPressed;
    public TextureRegion checkMark;
    public TextureRegion toggleOnSprite;
    public TextureRegion toggleOffSprite;
    public TextureRegion arrowLeft;
    public TextureRegion arrowRight;
    public TextureRegion giftItemFrame;
    public TextureRegion giftSend;

    // окна призов
    public TextureRegion finalWindow;
    public TextureRegion finalWindowLine;
    public TextureRegion finalCell;
    public TextureRegion finalCellCross;
    public TextureRegion prizesScroll;
    public TextureRegion tabSuperPrize;
    public TextureRegion tabPrizes;

    private GameAssets() {
    }

    public static GameAssets getInstance() {
        if (instance == null) {
            instance = new GameAssets();
        }
        return instance;
    }

    // ---------------------------------------------------------------- экран и масштаб

    /**
     * Снять размеры экрана: код соотношения сторон и множители scaleX/scaleY.
     * Ось, по которой экран относительно шире рисунка, сжимается, другая остаётся 1.
     */
    public void updateScreenMetrics() {
        // Without a graphics backend or with a zero-sized window, the design size is used, so
        // aspect equals designAspect and both scales come out as 1.
        float width = designWidth;
        float height = designHeight;
        if (Gdx.graphics != null && Gdx.graphics.getWidth() > 0 && Gdx.graphics.getHeight() > 0) {
            width = Gdx.graphics.getWidth();
            height = Gdx.graphics.getHeight();
        }
        // Long side over short side, so portrait and landscape of the same screen give the same
        // ratio.
        float aspect = Math.max(width, height) / Math.min(width, height);
        float designAspect = (float) Math.max(designWidth, designHeight) / Math.min(designWidth, designHeight);
        // Example: 1920x1080 gives aspect 1.777..., so the code is 177 after truncation; with the
        // 800x480 design (aspect 1.666...) scaleX becomes 0.9375 and scaleY is clamped to 1.
        designCode = (int) (aspect * 100f);
        scaleX = Math.min(1f, designAspect / aspect);
        // Example: 1024x768 gives aspect 1.333..., so scaleX is clamped to 1 and scaleY becomes
        // 1.333/1.667 = 0.8.
        scaleY = Math.min(1f, aspect / designAspect);
    }

    /**
     * Соотношение сторон экрана, умноженное на 100: 125 — 5:4, 133 — 4:3, 166 — 5:3, 177 — 16:9, 216 — 19.5:9
     */
    public int detectDesignCode() {
        // The code is measured only once; after a screen change it updates only if
        // updateScreenMetrics is called again.
        if (designCode < 0) {
            updateScreenMetrics();
        }
        return designCode;
    }

    /** Экран 4:3 */
    public boolean isDesign43() {
        int code = detectDesignCode();
        // The range 130 to 139 contains 133, the code of a 4:3 screen.
        return code >= 130 && code < 140;
    }

    /** Экран 5:4 или ещё уже */
    public boolean isDesign54() {
        // Codes below 130 include 125, the code of 5:4, and anything closer to square.
        return detectDesignCode() < 130;
    }

    /**
     * Привести размер актёра к экрану: размер картинки, умноженный на scaleX/scaleY.
     * Повторный вызов не накапливает масштаб.
     */
    public static void scaleActor(Actor actor) {
        // Uses the current static factors, so calling before updateScreenMetrics scales by 1 or by
        // whatever was measured last.
        resize(actor, scaleX, scaleY);
    }

    /** То же, что scaleActor, для каждого актёра */
    public static void scaleActorsByAxes(Actor... actors) {
        for (Actor actor : actors) {
            resize(actor, scaleX, scaleY);
        }
    }

    /** Одинаковый масштаб по обеим осям (меньший из двух), чтобы вращающийся круг остался кругом */
    public static void scaleActorsToFit(Actor... actors) {
        // Since one factor is always 1, this picks the reduced one; on 16:9 both axes get 0.9375.
        float scale = Math.min(scaleX, scaleY);
        for (Actor actor : actors) {
            resize(actor, scale, scale);
        }
    }

    private static void resize(Actor actor, float sx, float sy) {
        // Null actors are skipped, so the varargs callers may pass nulls.
        if (actor == null) {
            return;
        }
        float baseWidth;
        float baseHeight;
        // The base size is chosen in this order: an Image's drawable size, then a Layout's
        // preferred size if both sides are positive, then the remembered base, then the actor's
        // current size.
        Drawable drawable = actor instanceof Image ? ((Image) actor).getDrawable() : null;
        if (drawable != null) {
            // картинка: исходный размер — размер её рисунка
            baseWidth = drawable.getMinWidth();
            baseHeight = drawable.getMinHeight();
        } else if (actor instanceof Layout && ((Layout) actor).getPrefWidth() > 0 && ((Layout) actor).getPrefHeight() > 0) {
            // виджет (кнопка, переключатель): исходный размер — его предпочтительный размер
            baseWidth = ((Layout) actor).getPrefWidth();
            baseHeight = ((Layout) actor).getPrefHeight();
        } else {
            float[] sizes = scaledSizes.get(actor);
            // Example: a plain actor of 200x100 scaled by 0.9375 becomes 187.5x100; the next call
            // finds that stored size unchanged and scales 200 again instead of 187.5. If the actor
            // was resized to 300x100 in between, 300 becomes the new base.
            if (sizes != null && sizes[2] == actor.getWidth() && sizes[3] == actor.getHeight()) {
                // размер не менялся после прошлого масштабирования: берётся прежний исходный
                baseWidth = sizes[0];
                baseHeight = sizes[1];
            } else {
                baseWidth = actor.getWidth();
                baseHeight = actor.getHeight();
            }
        }
        float width = baseWidth * sx;
        float height = baseHeight * sy;
        actor.setSize(width, height);
        // Stored for every actor, Images included; the weak keys let entries disappear once an
        // actor is no longer referenced elsewhere.
        scaledSizes.put(actor, new float[]{baseWidth, baseHeight, width, height});
    }

    // ---------------------------------------------------------------- общие объекты

    public Skin getSkin() {
        // Null until loadSkin has been called.
        return skin;
    }

    public ByteTable getByteTable() {
        return byteTable;
    }

    /** Фоновая музыка; загружается при первом обращении, если loadMusic ещё не вызывался */
    public Music getMusic() {
        if (music == null) {
            loadMusic();
        }
        return music;
    }

    // ---------------------------------------------------------------- звуки

    public void loadSound(String fileName) {
        // Already loaded names and a missing audio backend return early, so repeated calls are
        // cheap.
        if (sounds.containsKey(fileName) || Gdx.audio == null) {
            return;
        }
        try {
            sounds.put(fileName, Gdx.audio.newSound(Gdx.files.internal(SOUNDS_DIR + fileName)));
        } catch (GdxRuntimeException e) {
            // The failure is only logged and the name stays unmapped, so later playSound calls for
            // it stay silent.
            Gdx.app.error("GameAssets", "Sound not loaded: " + fileName, e);
        }
    }

    public void loadSounds() {
        for (String fileName : SOUND_FILES) {
            loadSound(fileName);
        }
    }

    public void playSound(String fileName) {
        // Unknown or unloaded names are ignored.
        Sound sound = sounds.get(fileName);
        if (sound != null) {
            sound.play();
        }
    }

    public void stopSound(String fileName) {
        Sound sound = sounds.get(fileName);
        if (sound != null) {
            sound.stop();
        }
    }

    /** Щелчок кнопки */
    public void playClick() {
        playSound(CLICK_SOUND);
    }

    public void loadMusic() {
        if (music != null || Gdx.audio == null) {
            return;
        }
        try {
            music = Gdx.audio.newMusic(Gdx.files.internal(SOUNDS_DIR + MUSIC_FILE));
            // Looping is set once here, so every later play of this music repeats.
            music.setLooping(true);
        } catch (GdxRuntimeException e) {
            Gdx.app.error("GameAssets", "Music not loaded: " + MUSIC_FILE, e);
        }
    }

    // ---------------------------------------------------------------- загрузка графики

    public void loadSkin() {
        if (skin == null) {
            // The skin is created empty; nothing is added to it here.
            skin = new Skin();
        }
    }

    /** Открыть файл шрифта для FontCache */
    public void loadFonts() {
        // Opens the font ahead of time; otherwise FontCache opens it when it creates its first
        // font.
        FontCache.getInstance().loadFontFile();
    }

    public void loadSplashAtlas() {
        if (splashAtlas != null) {
            return;
        }
        // The atlas field is assigned before its regions are looked up, and the loader returns
        // early whenever that field is set.
        splashAtlas = loadAtlas(ATLAS_SPLASH);
        splashTop = region(splashAtlas, "splashTop");
        splashMiddle = region(splashAtlas, "splashMiddle");
        splashBottom = region(splashAtlas, "splashBottom");
    }

    public void loadUiAtlas() {
        if (mainAtlas != null) {
            return;
        }
        // Kept in a local until every region is found, so a non-null mainAtlas means all the UI
        // regions below are set.
        TextureAtlas atlas = loadAtlas(ATLAS_UI);
        panel = region(atlas, "panel");
        bottomLine = region(atlas, "bottomLine");
        buttonMini = region(atlas, "buttonMini");
        buttonBlue = region(atlas, "buttonBlue");
        buttonVideo = region(atlas, "buttonVideo");
        sticker = region(atlas, "sticker");
        roundInfo = region(atlas, "roundInfo");
        roundInfoGlow = region(atlas, "roundInfoGlow");
        buttonBackground = region(atlas, "buttonBackground");
        markRect = region(atlas, "markRect");
        markRectPressed = region(atlas, "markRectPressed");
        checkMark = region(atlas, "checkMark");
        toggleOnSprite = region(atlas, "toggleOnSprite");
        toggleOffSprite = region(atlas, "toggleOffSprite");
        arrowLeft = region(atlas, "arrowLeft");
        arrowRight = region(atlas, "arrowRight");
        giftItemFrame = region(atlas, "giftItemFrame");
        giftSend = region(atlas, "giftSend");
        mainAtlas = atlas;
    }

    public void loadMenuAtlas() {
        if (menuAtlas != null) {
            return;
        }
        menuAtlas = loadAtlas(ATLAS_MENU);
        playerPanelActive = region(menuAtlas, "playerPanelActive");
        playerItemEdit = region(menuAtlas, "playerItemEdit");
        panelPlayers = region(menuAtlas, "panelPlayers");
        panelPlayersArrow = region(menuAtlas, "panelPlayersArrow");
        panelPlayersItem = region(menuAtlas, "panelPlayersItem");
        panelPlayersPlus = region(menuAtlas, "panelPlayersPlus");
        avatarFrame = region(menuAtlas, "avatarFrame");
        playerAvatar = region(menuAtlas, "playerAvatar");
        buttonSingle = region(menuAtlas, "buttonSingle");
        miniButtonSettings = region(menuAtlas, "miniButtonSettings");
        miniButtonReset = region(menuAtlas, "miniButtonReset");
        miniButtonPlay = region(menuAtlas, "miniButtonPlay");
        playerPanel = region(menuAtlas, "playerPanel");
    }

    public void loadGameAtlas() {
        if (gameAtlas != null) {
            return;
        }
        gameAtlas = loadAtlas(ATLAS_GAME);
        gameBkg = region(gameAtlas, "gameBkg");
        tablo = region(gameAtlas, "tablo");
        cellMarkerTop = region(gameAtlas, "cellMarkerTop");
        buttonTabloZoom = region(gameAtlas, "buttonTabloZoom");
        buttonExit = region(gameAtlas, "buttonExit");
        gameRound = region(gameAtlas, "gameRound");
        cell = region(gameAtlas, "cell");
        bigTablo = region(gameAtlas, "bigTablo");
        baraban = region(gameAtlas, "baraban");
        selector = region(gameAtlas, "selector");
        gameHand = region(gameAtlas, "gameHand");
        leaderBase = region(gameAtlas, "leaderBase");
        spareSprite = region(gameAtlas, "spareSprite");
        leaderHand = region(gameAtlas, "leaderHand");
        // Collects every region sharing this name into an array and throws if there is none.
        mouthSprites = regions(gameAtlas, "mouthSprites");
        eyesSprites = regions(gameAtlas, "eyesSprites");
        santaHat = region(gameAtlas, "santaHat");
        leaderMillionBase = region(gameAtlas, "leaderMillionBase");
        leaderMillionMouths = regions(gameAtlas, "leaderMillionMouths");
        bubble = region(gameAtlas, "bubble");
        bubblePlayer = region(gameAtlas, "bubblePlayer");
        salver = region(gameAtlas, "salver");
        boxFront = region(gameAtlas, "boxFront");
        boxInside = region(gameAtlas, "boxInside");
        boxTop = region(gameAtlas, "boxTop");
        boxMoney = region(gameAtlas, "boxMoney");
        buttonGreen = region(gameAtlas, "buttonGreen");
        turnTimerBack = region(gameAtlas, "turnTimerBack");
        turnTimerCell = region(gameAtlas, "turnTimerCell");
    }

    /** Окна призов и картинки призов суперигры (категории типов 1 и 4), которые ищет getFinalSprite */
    public void loadPrizes() {
        if (prizesAtlas != null) {
            return;
        }
        // The atlas stays loaded, because getFinalSprite reads it for prize pictures.
        prizesAtlas = loadAtlas(ATLAS_PRIZES);
        finalWindow = region(prizesAtlas, "finalWindow");
        finalWindowLine = region(prizesAtlas, "finalWindowLine");
        finalCell = region(prizesAtlas, "finalCell");
        finalCellCross = region(prizesAtlas, "finalCellCross");
        prizesScroll = region(prizesAtlas, "prizesScroll");
        tabSuperPrize = region(prizesAtlas, "tabSuperPrize");
        tabPrizes = region(prizesAtlas, "tabPrizes");
    }

    public void loadHelpAtlas() {
        if (helpAtlas != null) {
            return;
        }
        helpAtlas = loadAtlas(ATLAS_HELP);
        helpMain = region(helpAtlas, "helpMain");
        helpCompany = region(helpAtlas, "helpCompany");
        helpOnline = region(helpAtlas, "helpOnline");
    }

    /** Картинки призов категорий типов 0 и 2 */
    public void loadItemsAtlas() {
        if (itemsAtlas == null) {
            // Can run again after disposeItemsAtlas, because dispose sets the field back to null.
            itemsAtlas = loadAtlas(ATLAS_ITEMS);
        }
    }

    /** Картинки призов турнира, категории типа 3 */
    public void loadItemsOnlineAtlas() {
        if (itemsOnlineAtlas == null) {
            // Can run again after disposeItemsOnlineAtlas, because dispose sets the field back to
            // null.
            itemsOnlineAtlas = loadAtlas(ATLAS_ITEMS_ONLINE);
        }
    }

    public void disposeItemsAtlas() {
        if (itemsAtlas != null) {
            // Disposing the atlas frees its textures, which sprites taken earlier from
            // getItemSprite share.
            itemsAtlas.dispose();
            // Clearing the field lets loadItemsAtlas load it again and makes getItemSprite skip
            // it.
            itemsAtlas = null;
        }
    }

    public void disposeItemsOnlineAtlas() {
        if (itemsOnlineAtlas != null) {
            // Clearing the field lets loadItemsOnlineAtlas load it again and makes getItemSprite
            // skip it.
            itemsOnlineAtlas.dispose();
            itemsOnlineAtlas = null;
        }
    }

    // ---------------------------------------------------------------- поиск картинок

    /** Картинка приза суперигры (атлас окон призов) или null */
    public Sprite getFinalSprite(String regionName) {
        // createSprite builds a new Sprite on each call and gives null for an unknown region name.
        return prizesAtlas == null ? null : prizesAtlas.createSprite(regionName);
    }

    /** Картинка приза из загруженных атласов loadItemsAtlas и loadItemsOnlineAtlas или null */
    public Sprite getItemSprite(String regionName) {
        // The items atlas is searched first, so a name present in both atlases resolves there.
        Sprite sprite = null;
        if (itemsAtlas != null) {
            sprite = itemsAtlas.createSprite(regionName);
        }
        if (sprite == null && itemsOnlineAtlas != null) {
            sprite = itemsOnlineAtlas.createSprite(regionName);
        }
        return sprite;
    }

    /**
     * Аватар соперника: группа (0 — мужские, 1 — женские) и номер в ней; номера идут по кругу.
     * null, если номер отрицательный или группы нет.
     */
    public Sprite getAvatar(int group, int index) {
        // Null until the menu atlas is loaded.
        if (menuAtlas == null || index < 0) {
            return null;
        }
        // Every region named "avatar_" plus the group number, in atlas index order.
        Array<TextureAtlas.AtlasRegion> avatars = menuAtlas.findRegions("avatar_" + group);
        if (avatars.size == 0) {
            return null;
        }
        // Example: a group with 5 avatars and index 7 gives the avatar at position 2.
        return new Sprite(avatars.get(index % avatars.size));
    }

    private static TextureAtlas loadAtlas(String path) {
        // Opens a new atlas on every call; the loaders prevent a second load with their field
        // checks.
        return new TextureAtlas(Gdx.files.internal(path));
    }

    private static TextureRegion region(TextureAtlas atlas, String name) {
        TextureRegion region = atlas.findRegion(name);
        if (region == null) {
            // Throws instead of returning null, so a missing region fails when the atlas loads
            // rather than later when it is drawn.
            throw new GdxRuntimeException("Region not found in atlas: " + name);
        }
        return region;
    }

    private static TextureRegion[] regions(TextureAtlas atlas, String name) {
        Array<TextureAtlas.AtlasRegion> found = atlas.findRegions(name);
        if (found.size == 0) {
            throw new GdxRuntimeException("Region not found in atlas: " + name);
        }
        TextureRegion[] result = new TextureRegion[found.size];
        for (int i = 0; i < found.size; i++) {
            result[i] = found.get(i);
        }
        return result;
    }
}
