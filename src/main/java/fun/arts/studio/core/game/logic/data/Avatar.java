package fun.arts.studio.core.game.logic.data;

/**
 * Аватар игрока: картинка из набора аватаров игры, заданная группой (0 — мужские, 1 — женские)
 * и номером в группе (GameAssets.getAvatar(group, index)). Хранится и пересылается текстом "cim1;группа;номер".
 */
public class Avatar {

	private static final String FORMAT = "cim1";

	private int group = 0;
	private int index = -1;
	private boolean errors = false;

	public Avatar() {
	}

	public Avatar(int group, int index) {
		set(group, index);
	}

	/** Читает аватар из текста serialize(); при ошибке аватар остаётся пустым и hasErrors() возвращает true. */
	public void load(String data) {
		group = 0;
		index = -1;
		errors = true;
		if (data == null) {
			return;
		}
		String[] tokens = data.trim().split(";");
		if (tokens.length != 3 || !tokens[0].equals(FORMAT)) {
			return;
		}
		try {
			int g = Integer.parseInt(tokens[1]);
			int i = Integer.parseInt(tokens[2]);
			if (g < 0 || i < 0) {
				return;
			}
			group = g;
			index = i;
			errors = false;
		} catch (NumberFormatException e) {
			// остаётся пустым
		}
	}

	/** Текст для load(); пустая строка, если картинка не выбрана. */
	public String serialize() {
		if (index < 0) {
			return "";
		}
		return FORMAT + ";" + group + ";" + index;
	}

	/** true, если аватар не получилось прочитать или картинка не выбрана: показывать нечего. */
	public boolean hasErrors() {
		return errors || index < 0;
	}

	public void set(int group, int index) {
		this.group = Math.max(0, group);
		this.index = index;
		this.errors = false;
	}

	public int getGroup() {
		return group;
	}

	public int getIndex() {
		return index;
	}
}
