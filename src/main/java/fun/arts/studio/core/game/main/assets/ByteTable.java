package fun.arts.studio.core.game.main.assets;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Обратимый табличный шифр для сохранённых состояний и файла base/items.xml.
 * Текст переводится в байты UTF-8, каждый байт сцепляется с предыдущим зашифрованным
 * и заменяется по таблице подстановки, результат записывается двумя буквами из
 * таблицы символов. Зашифрованный текст состоит только из латинских букв.
 */
public class ByteTable {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Начальное значение цепочки */
    private static final int SEED = 0x5A;

    /** Таблица символов: шестнадцать букв, каждая кодирует полубайт */
    private static final char[] DIGITS = "QWKMPRTZXVBNHJLD".toCharArray();

    private final int[] table = new int[256];
    private final int[] inverse = new int[256];
    private final int[] digitValues = new int[128];

    public ByteTable() {
        // таблица подстановки: перестановка 0..255, построенная линейным конгруэнтным генератором
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        long state = 0x2F6B3C91L;
        for (int i = 255; i > 0; i--) {
            state = (state * 1103515245L + 12345L) & 0x7FFFFFFFL;
            int j = (int) ((state >> 8) % (i + 1));
            int t = table[i];
            table[i] = table[j];
            table[j] = t;
        }
        for (int i = 0; i < 256; i++) {
            inverse[table[i]] = i;
        }
        for (int i = 0; i < digitValues.length; i++) {
            digitValues[i] = -1;
        }
        for (int i = 0; i < DIGITS.length; i++) {
            digitValues[DIGITS[i]] = i;
        }
    }

    /**
     * Зашифровать текст
     */
    public String encode(String plain) {
        byte[] bytes = plain.getBytes(UTF8);
        StringBuilder out = new StringBuilder(bytes.length * 2);
        int previous = SEED;
        for (int i = 0; i < bytes.length; i++) {
            int c = table[((bytes[i] & 0xFF) ^ previous) & 0xFF];
            out.append(DIGITS[c >> 4]).append(DIGITS[c & 0x0F]);
            previous = c;
        }
        return out.toString();
    }

    /** Как {@link #decode(String)}, но null вместо исключения, если текст не является шифровкой */
    public String decodeQuietly(String stored) {
        try {
            return decode(stored.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Расшифровать текст, полученный от {@link #encode(String)}; пробелы и переводы строк пропускаются
     * @throws IllegalArgumentException если текст не является шифровкой
     */
    public String decode(String stored) {
        byte[] bytes = new byte[stored.length() / 2];
        int count = 0;
        int high = -1;
        int previous = SEED;
        for (int i = 0; i < stored.length(); i++) {
            char ch = stored.charAt(i);
            if (Character.isWhitespace(ch)) {
                continue;
            }
            int value = ch < digitValues.length ? digitValues[ch] : -1;
            if (value < 0) {
                throw new IllegalArgumentException("Invalid character '" + ch + "' at " + i);
            }
            if (high < 0) {
                high = value;
            } else {
                int c = (high << 4) | value;
                bytes[count++] = (byte) (inverse[c] ^ previous);
                previous = c;
                high = -1;
            }
        }
        if (high >= 0) {
            throw new IllegalArgumentException("Odd number of characters");
        }
        return new String(bytes, 0, count, UTF8);
    }

    /**
     * Прочитать весь поток, закрыть его и расшифровать содержимое
     */
    public String decode(Reader in) throws IOException {
        StringBuilder text = new StringBuilder();
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return decode(text.toString());
    }
}
