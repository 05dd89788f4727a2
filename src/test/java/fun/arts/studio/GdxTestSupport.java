package fun.arts.studio;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.base.services.AchievementClient;
import fun.arts.studio.wheel.desktop.UnavailableAchievementClient;
import fun.arts.studio.wheel.desktop.UnavailableBannerAd;
import fun.arts.studio.wheel.desktop.UnavailableInterstitialAd;
import fun.arts.studio.wheel.desktop.UnavailableRewardedAd;
import fun.arts.studio.wheel.game.core.MainGame;

/**
 * The headless libGDX application the tests run in: a GL20 that accepts every call (so stages, atlases and
 * fonts can be built without a GPU), and helpers that run code on the libGDX thread.
 */
public final class GdxTestSupport {

    private static HeadlessApplication app;

    private GdxTestSupport() {
    }

    public static synchronized void start() {
        // Repeated calls are harmless: one application serves all tests in the JVM.
        if (app != null) return;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 60;
        // The listener is empty, because tests render frames themselves through step().
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // Every GL call is answered by this proxy, so no GPU or native GL is needed.
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        // Compile and link status queries report success so shader programs build.
                        // Any other status query reports 0.
                        if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                            int pname = (Integer) args[1];
                            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                            ((IntBuffer) args[2]).put(0, ok ? 1 : 0);
                            return null;
                        }
                        Class<?> type = method.getReturnType();
                        // Ints return 1, so generated buffer, texture and shader names are
                        // non-zero; GL reserves 0 for "no object".
                        if (type == int.class) return 1;
                        if (type == boolean.class) return false;
                        if (type == float.class) return 0f;
                        // Info logs and other strings come back empty, never null.
                        if (type == String.class) return "";
                        return null;
                    }
                });
        // This is assigned after the application exists, so this proxy is what Gdx.gl holds when
        // tests run.
        Gdx.gl = gl;
        Gdx.gl20 = gl;
    }

    /** Runs the code on the libGDX thread and waits for it; its failure fails the test. */
    public static void onGdx(final Runnable code) {
        // Single-element arrays let the runnable hand back its error to this thread.
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    code.run();
                } catch (Throwable t) {
                    error[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            // The test fails if the libGDX thread has not run the code within 60 s.
            if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("libGDX thread timed out");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Unchecked throwables are rethrown as they are; checked ones are wrapped in an
        // AssertionError.
        if (error[0] instanceof RuntimeException) throw (RuntimeException) error[0];
        if (error[0] instanceof Error) throw (Error) error[0];
        if (error[0] != null) throw new AssertionError(error[0]);
    }

    /** Renders the current screen for the given number of frames of the given length, on the libGDX thread. */
    public static void step(final MainGame game, final int frames, final float delta) {
        onGdx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < frames; i++) {
                    // Delta is seconds per frame: 60 frames of 1/60 advance the screen by one
                    // second.
                    game.getScreen().render(delta);
                }
            }
        });
    }

    /** A tap in the middle of the actor, delivered to what the stage finds there; call on the libGDX thread. */
    public static void tap(Actor actor) {
        // The tap lands at the actor's centre in stage coordinates. The actor must be on a stage.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Hit testing honours Touchable, so the event goes to whatever is on top there, which may
        // not be this actor. If nothing is there, target is null.
        Actor target = actor.getStage().hit(p.x, p.y, true);
        // A touchDown followed by a touchUp at the same point is what ClickListener reports as a
        // click.
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setStage(actor.getStage());
            event.setType(type);
            event.setStageX(p.x);
            event.setStageY(p.y);
            target.fire(event);
        }
    }

    /** The first actor of the type in the group, searched in depth. */
    public static <T> T find(Group group, Class<T> type) {
        // The search is depth-first in child order, so a match inside an earlier sibling wins over
        // a later sibling.
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) return type.cast(actor);
            T inner = actor instanceof Group ? find((Group) actor, type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** A private field of the object, declared by its class or a superclass. */
    public static Object field(Object owner, String name) {
        // Lookup walks from the object's class upward, so a subclass field shadows a same-named
        // superclass field.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // in a superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The game as the desktop launcher builds it, created on the libGDX thread. */
    public static MainGame createGame() {
        return createGame(new UnavailableAchievementClient());
    }

    public static MainGame createGame(final AchievementClient client) {
        start();
        final MainGame[] game = new MainGame[1];
        onGdx(new Runnable() {
            @Override
            public void run() {
                game[0] = new MainGame(800, 480);
                // Services are set before create(), so create() already sees them.
                game[0].setAchievementClient(client);
                game[0].setRewardedAd(new UnavailableRewardedAd());
                game[0].setInterstitialAd(new UnavailableInterstitialAd());
                game[0].setBannerAd(new UnavailableBannerAd());
                game[0].create();
            }
        });
        // onGdx has waited for the runnable, so game[0] is set here.
        return game[0];
    }
}
