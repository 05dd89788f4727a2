package fun.arts.studio.game.core.app.ui.windows;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.GameContext;

/**
 * Окно поверх экрана (итоги этапа, призы, настройки, панели лобби, диалоги).
 * Создаётся скрытым; open() показывает его по центру экрана с появлением, после которого
 * выполняется appearAction; close() и hideNow() скрывают сразу.
 * Под окном лежит прозрачная рамка frame во весь экран: пока окно открыто, она не пускает касания
 * к тому, что под окном, а у закрываемого окна (closable) касание мимо окна его закрывает.
 */
public class BaseScreen extends WidgetGroup {

    /**
     * Length of both the fade and the scale, in seconds.
     */
    private static final float APPEAR_TIME = 0.25f;

    /** Экран, на котором лежит окно */
    protected GameContext gameContext;

    /** Выполняется, когда окно появилось (задаётся наследниками) */
    protected Action appearAction;

    /** Прозрачная рамка во весь экран под окном */
    protected Actor frame;

    private final boolean closable;

    public BaseScreen(GameContext context) {
        this(context, false);
    }

    /**
     * @param closable окно лобби, которое закрывается касанием мимо него (и кнопкой Назад на экране лобби)
     */
    public BaseScreen(GameContext context, boolean closable) {
        this.gameContext = context;
        this.closable = closable;

        // A child of the window itself; open() moves it so it covers the whole world.
        frame = new Actor();
        frame.setTouchable(Touchable.enabled);
        frame.setSize(context.getWorldWidth(), context.getWorldHeight());
        frame.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A window that is not closable still takes the touch, so nothing beneath it
                // reacts.
                if (BaseScreen.this.closable) {
                    close();
                }
            }
        });
        addActor(frame);

        // Hidden until open().
        setVisible(false);
    }

    public GameContext getContext() {
        return gameContext;
    }

    /** Показать окно по центру экрана; по окончании появления выполняется appearAction */
    public void open() {
        // Drops an unfinished appear or appearAction left over from an earlier open.
        clearActions();

        float worldWidth = gameContext.getWorldWidth();
        float worldHeight = gameContext.getWorldHeight();
        // Centred and cut to whole units. With a world 1280 wide and a window 600 wide, x is 340.
        setPosition((int) ((worldWidth - getWidth()) * 0.5f), (int) ((worldHeight - getHeight()) * 0.5f));
        // Offset by the window's own position, so in local coordinates the frame starts at the
        // world origin.
        frame.setBounds(-getX(), -getY(), worldWidth, worldHeight);

        // The origin is at the centre, so the window grows from its middle.
        setOrigin(getWidth() * 0.5f, getHeight() * 0.5f);
        setScale(0.9f);
        getColor().a = 0f;
        setVisible(true);

        // The frame goes behind the window's content, so the content gets touches first.
        frame.toBack();

        addAction(Actions.sequence(
                Actions.parallel(Actions.fadeIn(APPEAR_TIME), Actions.scaleTo(1f, 1f, APPEAR_TIME, Interpolation.swingOut)),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        if (appearAction != null) {
                            // restart() resets appearAction after it ran to the end on an earlier
                            // open, so it runs again.
                            appearAction.restart();
                            addAction(appearAction);
                        }
                        // Returning true ends this helper action straight after it queues
                        // appearAction.
                        return true;
                    }
                }));
    }

    /** Закрыть окно */
    public void close() {
        hideNow();
    }

    /** Скрыть окно сразу, без появления и без действий наследников */
    public void hideNow() {
        // Scale and alpha go back to normal, so hiding mid-appear doesn't leave the window small
        // or faded.
        clearActions();
        setScale(1f);
        getColor().a = 1f;
        setVisible(false);
    }
}
