/*
 * Draws a 24-sector prize drum with a fixed pointer and animates spins whose landing sector is
 * fixed before the animation starts. spin picks a random offset, optionally nudges it off sector
 * edges or past some sectors, and saves or sends the start position and offset. It then rotates
 * the inner group and, in a final action, snaps the rotation into [0, 360) and calls applySector,
 * which maps the sector label to game flow controller calls. restoreState and readSavedSpin replay
 * a saved position and offset so that an interrupted spin lands in the same place. The spinning
 * flag blocks new spins until that final action or resetRotation clears it.
 */
package fun.arts.studio.app.game.core.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import engine.base.ErrorLogger;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.core.game.logic.data.Blocklist;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;
import fun.arts.studio.core.game.main.assets.GameAssets;

public class Wheel extends WidgetGroup {

    /**
     * Entry i covers rotations from 15*i up to, but not including, 15*i+15 degrees. sectorAt
     * relies on this order.
     */
    private static final String[] sectors = {
            "500", "150", "300", "450", "0", "950",
            "350", "550", "750", "x2", "350", "750",
            "500", "700", "Б", "850", "450", "500",
            "+", "600", "400", "П", "250", "x3",
    };
    private final int stepCount = 24;
    private final int stepDegrees = 360 / stepCount;
    /**
     * Inner group that actually rotates. The drum and any subclass decorations are its children,
     * so they turn together while the pointer stays still.
     */
    protected WidgetGroup wheel = new WidgetGroup();
    private boolean spinning = false;
    private int sectorValue = 0;
    private float scale = 1f;
    private Action glintAction = null;
    private GameScreen game;
    private Image drumImage;
    private Image arrowImage;
    private Image glintImage;
    private String targetSector = null;
    public boolean paused = false;

    public Wheel(GameScreen game) {
        this.game = game;
        drumImage = new Image(GameAssets.getInstance().baraban);
        GameAssets.scaleActorsToFit(new Actor[]{drumImage});
        drumImage.setName("baraban");
        drumImage.setOrigin(drumImage.getWidth() * 0.5f, drumImage.getHeight() * 0.5f);
        wheel.setWidth(drumImage.getWidth());
        wheel.setHeight(drumImage.getHeight());
        wheel.setOrigin(drumImage.getWidth() * 0.5f, drumImage.getHeight() * 0.5f);
        if(GameAssets.getInstance().detectDesignCode() == 216) {
            scale = 0.85f;
        }
        wheel.setScale(scale);
        arrowImage = new Image(GameAssets.getInstance().selector);
        GameAssets.scaleActor(arrowImage);
        // Puts the pointer at the right edge of the scaled drum: half the width to the centre,
        // then half the width times scale outward.
        arrowImage.setPosition(wheel.getWidth()*0.5f+wheel.getWidth()*0.5f*scale, wheel.getY() + wheel.getHeight() * 0.5f - arrowImage.getHeight()*0.5f);
        glintImage = new Image(GameAssets.getInstance().gameHand);
        GameAssets.scaleActor(glintImage);
        glintImage.setVisible(false);
        wheel.addActor(drumImage);
        addActor(wheel);
        addActor(arrowImage);
        addActor(glintImage);
        drumImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });
        setWidth(drumImage.getWidth());
        setHeight(drumImage.getHeight());
        setX(game.getWorldWidth()*0.3f - drumImage.getWidth()*0.5f);
        setY(-drumImage.getHeight()*0.4f);
        // Keeps the animated hint from catching touches meant for the drum underneath.
        glintImage.setTouchable(Touchable.disabled);
    }

    public void showHint() {
        // No hint while spinning is forbidden or a spin is running.
        if (!GameFlowController.getInstance().isSpinAllowed()) return;
        if (spinning) return;
        float delay = 0.2f;
        if (GameState.getInstance().wasHintRollBaraban) {
            // The first hint appears almost at once. Once the flag below is set, later hints wait
            // five seconds.
            delay = 5f;
        }
        glintImage.setVisible(true);
        glintImage.getColor().a = 0f;
        glintImage.addAction(Actions.delay(delay, buildGlintAction()));
        GameState.getInstance().wasHintRollBaraban = true;
    }

    private Action buildGlintAction() {
        float from_x = wheel.getX() + drumImage.getWidth() * 0.6f;
        float from_y = wheel.getY() + drumImage.getHeight() * 0.9f - glintImage.getHeight();
        float to_x = wheel.getX() + drumImage.getWidth() * 0.85f;
        float to_y = wheel.getY() + drumImage.getHeight() * 0.5f - glintImage.getHeight();
        // Loops forever, fading in at the upper right of the drum, sliding down to mid-height,
        // then fading out. hideHint's clearActions is the only thing in this class that stops it.
        glintAction = Actions.forever(Actions.sequence(Actions.moveTo(from_x, from_y),
                Actions.alpha(1, 0.4f), Actions.moveTo(to_x, to_y, 0.9f),
                Actions.alpha(0f, 0.2f), Actions.delay(0.2f)));
        return glintAction;
    }

    public void hideHint() {
        glintImage.clearActions();
        glintImage.setVisible(false);
    }

    /** Spins wheel to selected sector */
    public void spinTo(String sector) {
        targetSector = sector;
        spin();
    }

    /**
     * Returns the signed number of whole degrees to add to the current rotation to reach the
     * requested sector, keeping the same offset inside the sector. Example: at rotation 100 (slot
     * 6), asking for slot 5's label gives 85 on the first step, so the result is -15. It returns 0
     * when the sector is already under the pointer or never matches.
     */
    private int stepsTo(String startSector) {
        float target = wheel.getRotation();
        // Walk back one sector at a time until the requested one is under the pointer
        if (!sectorAt(target).equals(startSector)) {
            for (int i = 0; i < stepCount; i++) {
                target -= stepDegrees;
                // Wrapping keeps the value a valid sectorAt index. After a wrap the difference
                // turns positive, e.g. 10 to 355 returns 345.
                if (target < 0) target += 360;
                if (sectorAt(target).equals(startSector)) {
                    return (int) (target - wheel.getRotation());
                }
            }
        } else {
            return (int) (target - wheel.getRotation());
        }
        return 0;
    }

    /**
     * Expects "position;offset;step". It resets the online turn timer and replays the same
     * two-part animation that spin builds, without choosing a new offset. On a parse failure the
     * exception is only logged and the wheel is left untouched.
     */
    public void restoreState(String state) {
        try {
            if (GameManager.getInstance().isOnlineGame()) {
                game.getTurnTimer().reset();
            }
            //Rebuild state
            String[] tokens = state.split(";");
            float savedSpinPosition = Float.parseFloat(tokens[0]);
            int savedSpinRound = Integer.parseInt(tokens[1]);
            int step = Integer.parseInt(tokens[2]);
            final float finalRotation;
            //Restore the saved rotation
            wheel.setRotation(savedSpinPosition);
            // Same landing formula as spin, so a replay with equal tokens stops on the same
            // sector.
            finalRotation = (-savedSpinRound + step + wheel.getRotation()) % 360;
            SequenceAction sequence = Actions.sequence();
            sequence.addAction(Actions.rotateBy(-720 - savedSpinRound, 7f, Interpolation.exp10Out));
            if (step > 0) {
                sequence.addAction(Actions.rotateBy(step, 2f, Interpolation.fade));
            }
            spinning = true;
            GameAssets.getInstance().playSound("wheel_roll.ogg");
            wheel.addAction(Actions.sequence(sequence, new Action() {
                @Override
                public boolean act(float delta) {
                    if (finalRotation<0) {
                        wheel.setRotation(finalRotation+360);
                    } else {
                        wheel.setRotation(finalRotation);
                    }
                    applySector();
                    spinning = false;
                    GameAssets.getInstance().stopSound("wheel_roll.ogg");
                    return true;
                }
            }));
        } catch (Exception e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    public void spin() {
        if (!GameFlowController.getInstance().isSpinAllowed()
                || game.getMenu().isVisible() || spinning) {
            return;
        }
        // Set before any work so that taps during the seven-second animation are ignored by the
        // guard above.
        spinning = true;
        // Clear previous value
        game.getProgressBar().setValue(0f);
        if (GameManager.getInstance().isOnlineGame()) {
            game.getTurnTimer().reset();
        }
        hideHint();
        int step = 0;
        // Backward offset in degrees beyond two full turns; it decides the landing sector.
        int spinRound = MathUtils.random(10, 330);
        // States 2 and 8 are the ones saved below for single-player spins. Finding one here means
        // the previous spin was saved, so its position and offset are reused and the outcome
        // cannot be changed by restarting.
        if (!GameManager.getInstance().isOnlineGame() && !GameManager.getInstance().isMultiplayerMode()
                && (2 == GameState.getInstance().getState()
                || 8 == GameState.getInstance().getState())) {
            Integer value = readSavedSpin();
            if (value != null) {
                spinRound = value;
            }
        }
        // Bringing the rotation to zero or above keeps the modulo test below and the position used
        // by sectorAt non-negative.
        while (wheel.getRotation() < 0) {
            wheel.setRotation(wheel.getRotation() + 360);
        }
        // If the landing would fall exactly on a sector boundary, a 2-degree forward nudge moves
        // it inside a sector. Example: rotation 30 and offset 15 give 15, a multiple of 15, so
        // step becomes 2.
        if ((-spinRound + wheel.getRotation()) % stepDegrees == 0) {
            step = 2;
        }
        // Shift the player's spin past certain sectors under some conditions
        if (!GameManager.getInstance().isOnlineGame() && !GameManager.getInstance().isMultiplayerMode()
                && GameFlowController.getInstance().isPlayerTurn()) {
            try {
                float position = -spinRound + step + wheel.getRotation();
                while (position < 0) position += 360;
                String sector = sectorAt(position);
                boolean adjustRound = false;
                if (sector.equals("Б")) {
                    if (GameState.getInstance().isWasBankrotOnRound()) {
                        adjustRound = true;
                    } else
                    if (0 == Blocklist.getInstance().size()) {
                        adjustRound = true;
                    } else
                    if (game.getOverlay().getLastClosedIndex() > -1) {
                        adjustRound = true;
                    } else
                    if (GameState.getInstance().getRound()>1 && GameState.getInstance().getMePoints()>10000) {
                        if (!(game.getPlayerPanel().getBonus().isEnabled())) {
                            adjustRound = true;
                        } else {
                            if (game.getPlayerPanel().getShield()!=null) {
                                // A shield whose use returns true lets the bankrupt landing stand;
                                // otherwise the spin is shifted.
                                if (game.getPlayerPanel().getShield().use(true)) {
                                    adjustRound = false;
                                } else {
                                    adjustRound = true;
                                }
                            } else {
                                adjustRound = true;
                            }
                        }
                    }
                }
                if (sector.equals("0") && (GameManager.getInstance().avoidZeroSector || (game.getOverlay().getLastClosedIndex() > -1))) {
                    adjustRound = true;
                }
                if (adjustRound) {
                    // Adds 15, 30 or 45 degrees, moving the landing one to three sectors further
                    // back. Since this is a multiple of 15, the boundary nudge chosen above stays
                    // correct.
                    spinRound += (MathUtils.random(1, 3) * stepDegrees);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        //Spin wheel to the target sector if was set
        if (targetSector != null) {
            // Overrides every earlier choice: the negated step count makes finalRotation exactly
            // the target's angle.
            spinRound = -stepsTo(targetSector);
            targetSector = null;
            step = 0;
        }
        final float finalRotation = (-spinRound + step + wheel.getRotation()) % 360;
        SequenceAction sequence = Actions.sequence();
        // The wheel turns backward two full turns plus the offset over seven seconds, then forward
        // by the nudge. The end rotation is congruent to finalRotation modulo 360.
        sequence.addAction(Actions.rotateBy(-720 - spinRound, 7f, Interpolation.exp10Out));
        if (step > 0) {
            sequence.addAction(Actions.rotateBy(step, 2f, Interpolation.fade));
        }
        //Save current state
        float savedSpinPosition = wheel.getRotation();
        String tokens = savedSpinPosition+";"+spinRound;
        if (GameManager.getInstance().isOnlineGame()) {
            tokens = savedSpinPosition+";"+spinRound+";"+step;
            Analytics.getInstance().sendMessage("rotation", tokens);
        } else if (GameManager.getInstance().isMultiplayerMode()) {
            fun.arts.studio.core.game.logic.data.players.GameState.getInstance().setStateAndValue(2, tokens).save();
        } else {
            GameState.getInstance().setStateWithValue((GameFlowController.getInstance().isBonusPhase() ? 8 : 2), tokens).save();
        }
        //Rotate
        GameAssets.getInstance().playSound("wheel_roll.ogg");
        wheel.addAction(Actions.sequence(sequence, new Action() {
            @Override
            public boolean act(float delta) {
                // Java's % keeps the sign, so a negative result is lifted into [0, 360) before
                // applySector indexes the sector table.
                if (finalRotation<0) {
                    wheel.setRotation(finalRotation+360);
                } else {
                    wheel.setRotation(finalRotation);
                }
                applySector();
                spinning = false;
                GameAssets.getInstance().stopSound("wheel_roll.ogg");
                return true;
            }
        }));
    }

    public void resetRotation() {
        wheel.clearActions(); // a spin left unfinished (the screen was left) must not land later
        spinning = false;
        GameAssets.getInstance().stopSound("wheel_roll.ogg");
        // 322.5 divided by 15 is 21.5, so the pointer rests in the middle of slot 21, away from
        // both edges.
        wheel.setRotation(322.5f);
    }

    /**
     * Returns the saved offset and moves the wheel to the saved angle. On a parse error it returns
     * null, and spin then keeps its random offset.
     */
    private Integer readSavedSpin() {
        Integer result = null;
        try {
            String value = GameState.getInstance().getValue();
            //Rebuild state
            String[] tokens = value.split(";");
            float savedSpinPosition = Float.parseFloat(tokens[0]);
            int savedSpinRound = Integer.parseInt(tokens[1]);
            //Restore the saved rotation
            wheel.setRotation(savedSpinPosition);
            result = savedSpinRound;
        } catch (Exception e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return result;
    }

    public String sectorAt(float degrees) {
        // Degrees must lie in [0, 360); 360 or more or a negative value fall outside the 24-entry
        // table. Example: 100 / 15 = 6.67, so slot 6.
        int index = (int) (degrees / stepDegrees);
        return sectors[index];
    }

    protected void applySector() {
        String sector = sectorAt(wheel.getRotation());
        // Reset first so that special sectors report 0 through getSectorValue. Only numeric labels
        // reach the parse at the end.
        sectorValue = 0;
        if (sector.equals("0")) {
            GameAssets.getInstance().playSound("sector_zero.ogg");
            GameFlowController.getInstance().onZeroSector();
        } else if (sector.equals("x2")) {
            GameAssets.getInstance().playSound("sector_2x_3x.ogg");
            GameFlowController.getInstance().setDoubled(true);
            GameFlowController.getInstance().showCellOutcome(0);
        } else if (sector.equals("x3")) {
            GameAssets.getInstance().playSound("sector_2x_3x.ogg");
            GameFlowController.getInstance().setTripled(true);
            GameFlowController.getInstance().showCellOutcome(0);
        } else if (sector.equals("Б")) {
            GameFlowController.getInstance().onBankruptSector(true, true);
        } else if (sector.equals("+")) {
            GameAssets.getInstance().playSound("sector_plus.ogg");
            GameFlowController.getInstance().showSectorSpin();
        } else if (sector.equals("П")) {
            GameFlowController.getInstance().startSectorPrize(false);
        } else {
            sectorValue = Integer.parseInt(sector);
            GameFlowController.getInstance().showCellOutcome(sectorValue);
        }
    }

    public int getSectorValue() {
        return sectorValue;
    }

    public float getScale() {
        return scale;
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void setSpinning(boolean spinning) {
        this.spinning = spinning;
    }

    @Override
    public void act(float delta) {
        // While paused, no child action runs, so spin animations, their landing action and the
        // hint loop all freeze until paused is cleared.
        if (!paused) {
            super.act(delta);
        }
    }
}
