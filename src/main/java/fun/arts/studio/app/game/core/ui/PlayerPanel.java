package fun.arts.studio.app.game.core.ui;

/**
 * Защита игрока от сектора «Банкрот» (Wheel.spin): бонус и щит, если они у него есть.
 */
public class PlayerPanel {

    public static class Bonus {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public interface Shield {
        /** Тратит заряд щита (если consume), true — щит сработал. */
        boolean use(boolean consume);
    }

    private final Bonus bonus = new Bonus();
    private Shield shield;

    public Bonus getBonus() {
        return bonus;
    }

    public Shield getShield() {
        return shield;
    }
}
