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

    public static class Shield {
        private int charges;

        public Shield(int charges) {
            this.charges = charges;
        }

        /** Тратит заряд щита (если consume), true — щит сработал. */
        public boolean use(boolean consume) {
            if (charges <= 0) return false;
            if (consume) charges--;
            return true;
        }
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
