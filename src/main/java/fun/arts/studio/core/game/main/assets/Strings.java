package fun.arts.studio.core.game.main.assets;

/**
 * Надписи кнопок и окон
 */
public final class Strings {

    /**
     * Only static getters; the class is never instantiated.
     */
    private Strings() {
    }

    /** Панель выбора: переход к следующему этапу */
    public static String getNextStageText() {
        // getContinueText and getReplayButtonText return the same word, but each has its own
        // literal, so changing one label leaves the others as they are.
        return "Продолжить";
    }

    /** Панель выбора: показать вопрос */
    public static String getQuestionText() {
        return "Вопрос";
    }

    /** Панель выбора: сыграть в суперигру */
    public static String getSuperGameText() {
        return "Суперигра";
    }

    /** Панель выбора: отказаться от суперигры и забрать призы */
    public static String getDeclineText() {
        return "Отказаться";
    }

    /** Нижняя кнопка окна, закрывающая его */
    public static String getButtonLabel() {
        return "ОК";
    }

    /** Кнопка после проигранного раунда турнира */
    public static String getDefaultText() {
        return "Выйти";
    }

    /** Кнопка окна победителя */
    public static String getContinueText() {
        return "Продолжить";
    }

    /** Начать или продолжить игру компании */
    public static String getPlayText() {
        return "Играть";
    }

    /** Начать игру компании заново */
    public static String getNewGameText() {
        return "Новая игра";
    }

    /** Кнопка с видеорекламой в окне итогов раунда */
    public static String getAdButtonText() {
        return "Видео";
    }

    /** Кнопка продолжения в окне итогов раунда */
    public static String getReplayButtonText() {
        return "Продолжить";
    }

    /** Заголовок окна итогов раунда при победе */
    public static String getWinTitle() {
        // The \n puts the second sentence on its own line of the title.
        return "ПОБЕДА!\nВЫ ПЕРЕХОДИТЕ В СЛЕДУЮЩИЙ РАУНД!";
    }

    /** Заголовок окна итогов раунда при поражении */
    public static String getLoseTitle() {
        // The \n puts the second sentence on its own line of the title.
        return "ПОРАЖЕНИЕ!\nИГРА ОКОНЧЕНА";
    }

    /** Купить выбранные призы */
    public static String getBuyText() {
        return "Купить";
    }

    /** Открыть коллекцию призов */
    public static String getMoreText() {
        return "Ещё призы";
    }

    /** Остаток очков при покупке призов */
    public static String formatMoney(int points) {
        // No grouping or padding: 1500 gives "Очков: 1500", and a negative value keeps its minus
        // sign.
        return "Очков: " + points;
    }

    /** Сила соперников в настройках */
    public static String formatScore(int score) {
        // Same plain format: 3000 gives "Сила: 3000".
        return "Сила: " + score;
    }
}
