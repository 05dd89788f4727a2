/*
 * A modal dialog for editing a player's name and choosing an avatar picture with arrow buttons.
 * The constructor builds the avatar slot, the arrows, the filtered name field and a hidden error
 * label, and setupButtons connects Save and Cancel. Call setPlayer and setListener before open().
 * open() rebuilds the working avatar, fills the field, focuses it and shows the on-screen
 * keyboard. save() and cancel() both close the dialog first and then notify the listener;
 * stepAvatar moves through the pictures by probing GameAssets with pictureCount.
 */
package fun.arts.studio.client.game.core.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import engine.base.GameContext;
import engine.base.LabelButton;
import fun.arts.studio.client.game.core.listeners.PlayerEditListener;
import fun.arts.studio.core.game.logic.data.Avatar;
import fun.arts.studio.core.game.logic.data.players.PlayerData;
import fun.arts.studio.core.game.logic.data.players.PlayerStorage;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.game.client.core.ui.avatar.AvatarSlot;
import fun.arts.studio.game.core.app.ui.windows.BaseDialog;

/**
 * Окно игрока компании: имя и аватар (картинки листаются стрелками).
 * Для игрока, заданного setPlayer, «Сохранить» записывает имя и аватар в него и сохраняет
 * список игроков; для нового игрока (setPlayer(null)) игрока из имени и аватара создаёт слушатель.
 * Слушатель узнаёт итог: onSaved(аватар, имя) или onCancelled().
 */
public class PlayerEditDialog extends BaseDialog {

    /**
     * Limit enforced by the TextField itself, so typing past 12 characters is ignored rather than
     * reported.
     */
    private static final int MAX_NAME_LENGTH = 12;
    /**
     * Groups are numbered 0..AVATAR_GROUPS-1, and stepAvatar wraps between them modulo this value.
     */
    private static final int AVATAR_GROUPS = 2;
    /**
     * Upper bound on probing in pictureCount, which therefore never reports more than 100 pictures
     * in a group.
     */
    private static final int MAX_PICTURES = 100;

    private PlayerData player;
    private PlayerEditListener listener;
    /**
     * Working copy changed by the arrows; open() replaces it and only save() copies it into a
     * fresh Avatar, so cancelling leaves the player's own avatar object untouched.
     */
    private Avatar avatar = new Avatar();

    private Label nameTitle;
    private TextField nameField;
    private Label errorLabel;
    private AvatarSlot avatarView;
    private LabelButton previousButton;
    private LabelButton nextButton;

    public PlayerEditDialog(GameContext context) {
        super(context);

        avatarView = new AvatarSlot(context);
        // Centres the slot at 27% of the dialog width and 55% of its height, left of the name
        // field.
        avatarView.setPosition(getWidth() * 0.27f - avatarView.getWidth() * 0.5f, getHeight() * 0.55f - avatarView.getHeight() * 0.5f);
        addActor(avatarView);

        previousButton = new LabelButton(GameAssets.getInstance().arrowLeft, FontCache.getInstance().getStyle(11));
        previousButton.setText("Назад");
        // The previous arrow sits just left of the slot, vertically centred on it; the next arrow
        // reuses its Y.
        previousButton.setPosition(avatarView.getX() - previousButton.getWidth() * 1.1f,
                avatarView.getY() + avatarView.getHeight() * 0.5f - previousButton.getHeight() * 0.5f);
        addActor(previousButton);
        nextButton = new LabelButton(GameAssets.getInstance().arrowRight, FontCache.getInstance().getStyle(11));
        nextButton.setText("Далее");
        nextButton.setPosition(avatarView.getRight() + nextButton.getWidth() * 0.1f, previousButton.getY());
        addActor(nextButton);

        nameTitle = new Label("Имя игрока:", FontCache.getInstance().getStyle(22));
        nameTitle.setTouchable(Touchable.disabled);

        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.font = FontCache.getInstance().getStyle(24).font;
        fieldStyle.fontColor = Color.WHITE;
        TextureRegionDrawable cursor = new TextureRegionDrawable(GameAssets.getInstance().bottomLine);
        cursor.setMinWidth(2f);
        fieldStyle.cursor = cursor;
        fieldStyle.selection = new TextureRegionDrawable(GameAssets.getInstance().buttonBlue);
        TextureRegionDrawable fieldBackground = new TextureRegionDrawable(GameAssets.getInstance().panelPlayersItem);
        fieldBackground.setLeftWidth(8f);
        fieldBackground.setRightWidth(8f);
        fieldStyle.background = fieldBackground;
        nameField = new TextField("", fieldStyle);
        nameField.setMaxLength(MAX_NAME_LENGTH);
        nameField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Both tests must pass: a letter that is missing from DEFAULT_CHARACTERS is
                // rejected even though isLetterOrDigit accepts it, so the name can always be drawn
                // with the default glyph set.
                return (Character.isLetterOrDigit(c) || c == ' ' || c == '-')
                        && FontCache.DEFAULT_CHARACTERS.indexOf(c) >= 0;
            }
        });
        nameField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Enter saves the name; any other key hides the error shown after an empty save.
                if (c == '\r' || c == '\n') {
                    save();
                } else {
                    errorLabel.setVisible(false);
                }
            }
        });
        float fieldWidth = getWidth() * 0.42f;
        // 1.6 line heights leave vertical room around the text inside the background panel.
        float fieldHeight = fieldStyle.font.getLineHeight() * 1.6f;
        nameField.setSize(fieldWidth, fieldHeight);
        nameField.setPosition(getWidth() * 0.5f, getHeight() * 0.55f - fieldHeight * 0.5f);
        // The title is placed above the field's top edge, so the field must be sized and
        // positioned first.
        nameTitle.setPosition(nameField.getX(), nameField.getTop() + nameTitle.getPrefHeight() * 0.3f);
        addActor(nameTitle);
        addActor(nameField);

        errorLabel = new Label("Введите имя игрока", FontCache.getInstance().getStyle(18));
        errorLabel.setColor(Color.ORANGE);
        errorLabel.setAlignment(Align.left);
        // The error label sits just below the field, aligned to its left edge.
        errorLabel.setPosition(nameField.getX(), nameField.getY() - errorLabel.getPrefHeight() * 1.3f);
        errorLabel.setTouchable(Touchable.disabled);
        errorLabel.setVisible(false);
        addActor(errorLabel);

        previousButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stepAvatar(-1);
            }
        });
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stepAvatar(1);
            }
        });
    }

    @Override
    protected void setupButtons() {
        confirmButton.setText("Сохранить");
        confirmButton.setVisible(true);
        cancelButton.setText("Отмена");
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                save();
            }
        });
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Without the qualifier, the call would bind to the listener's own cancel() and
                // the dialog would stay open.
                PlayerEditDialog.this.cancel(); // не ClickListener.cancel()
            }
        });
    }

    /** Игрок, которого правят; null — новый игрок */
    public void setPlayer(PlayerData player) {
        this.player = player;
    }

    public void setListener(PlayerEditListener listener) {
        this.listener = listener;
    }

    @Override
    public void open() {
        // A fresh avatar on every open keeps a previous session's unsaved choice from carrying
        // over; only a valid stored avatar is copied in.
        avatar = new Avatar();
        if (player != null) {
            setTitle("ИГРОК");
            nameField.setText(player.getName() == null ? "" : player.getName());
            Avatar current = player.getAvatar();
            if (current != null && !current.hasErrors()) {
                avatar.set(current.getGroup(), current.getIndex());
            }
        } else {
            setTitle("НОВЫЙ ИГРОК");
            nameField.setText("");
        }
        // A new player, or one with an empty or unreadable avatar, gets group 0, picture 0 when
        // that picture exists; otherwise the avatar stays empty.
        if (avatar.hasErrors() && pictureExists(0, 0)) {
            avatar.set(0, 0);
        }
        avatarView.setAvatar(avatar);
        // Puts the cursor after the prefilled name so typing continues it.
        nameField.setCursorPosition(nameField.getText().length());
        errorLabel.setVisible(false);

        super.open();

        // Focus is requested after super.open() and only when the dialog is on a stage.
        if (getStage() != null) {
            getStage().setKeyboardFocus(nameField);
        }
        Gdx.input.setOnscreenKeyboardVisible(true);
    }

    @Override
    public void close() {
        // Focus is released only if the name field holds it, so focus owned by another actor is
        // left alone.
        if (getStage() != null && getStage().getKeyboardFocus() == nameField) {
            getStage().setKeyboardFocus(null);
        }
        Gdx.input.setOnscreenKeyboardVisible(false);
        super.close();
    }

    /** Закрыть без изменений (кнопка «Отмена», Назад) */
    public void cancel() {
        // When the dialog is already hidden, a second cancel does nothing and the listener is not
        // called twice.
        if (!isVisible()) {
            return;
        }
        close();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void save() {
        if (!isVisible()) {
            return;
        }
        // "  Ann " is saved as "Ann"; a name of only spaces counts as empty, shows the error and
        // keeps the dialog open.
        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            errorLabel.setVisible(true);
            return;
        }
        // When no picture is chosen, result stays empty and its serialize() gives "".
        Avatar result = new Avatar();
        if (!avatar.hasErrors()) {
            result.set(avatar.getGroup(), avatar.getIndex());
        }
        // Only an existing player is written and persisted here; for a new player the listener
        // receives the name and avatar and must create the player.
        if (player != null) {
            player.setName(name);
            player.setAvatar(result);
            PlayerStorage.getInstance().save();
        }
        close();
        if (listener != null) {
            listener.onSaved(result, name);
        }
    }

    /** Следующая (step = 1) или предыдущая (-1) картинка; за последней картинкой группы идёт следующая группа */
    private void stepAvatar(int step) {
        // An empty avatar starts from group 0, index -1, so +1 lands on index 0 and -1 gives -2,
        // which triggers the group search.
        int group = avatar.hasErrors() ? 0 : avatar.getGroup();
        int index = avatar.hasErrors() ? -1 : avatar.getIndex();
        index += step;
        if (index < 0 || index >= pictureCount(group)) {
            index = -1;
            for (int g = 1; g <= AVATAR_GROUPS; g++) {
                // Group 0 with step +1 tries (0+2+1)%2=1, then (0+2+2)%2=0, the same group again,
                // so a lone non-empty group wraps to its own first picture. Group 1 with step -1
                // tries group 0 and takes its last picture, count-1.
                int other = (group + AVATAR_GROUPS + (step > 0 ? g : -g)) % AVATAR_GROUPS;
                int count = pictureCount(other);
                if (count > 0) {
                    group = other;
                    index = step > 0 ? 0 : count - 1;
                    break;
                }
            }
        }
        // When every group is empty the index stays -1 and the avatar is left unchanged.
        if (index >= 0) {
            avatar.set(group, index);
            avatarView.setAvatar(avatar);
        }
    }

    private boolean pictureExists(int group, int index) {
        return index >= 0 && index < pictureCount(group);
    }

    /** Сколько картинок в группе (номера за последней картинкой дают снова первые или ничего) */
    private int pictureCount(int group) {
        // Probes index 1 upward and stops at the first null sprite or at a sprite showing the same
        // region as index 0. For example, if index 5 returns picture 0 again, the count is 5. A
        // group with no picture 0 counts as empty.
        Sprite first = GameAssets.getInstance().getAvatar(group, 0);
        if (first == null) {
            return 0;
        }
        for (int i = 1; i < MAX_PICTURES; i++) {
            Sprite sprite = GameAssets.getInstance().getAvatar(group, i);
            if (sprite == null || sameRegion(sprite, first)) {
                return i;
            }
        }
        return MAX_PICTURES;
    }

    /**
     * Two sprites count as the same picture when they share the texture object and the region
     * rectangle, whether or not they are the same Sprite object.
     */
    private static boolean sameRegion(Sprite a, Sprite b) {
        return a.getTexture() == b.getTexture() && a.getRegionX() == b.getRegionX() && a.getRegionY() == b.getRegionY()
                && a.getRegionWidth() == b.getRegionWidth() && a.getRegionHeight() == b.getRegionHeight();
    }
}
