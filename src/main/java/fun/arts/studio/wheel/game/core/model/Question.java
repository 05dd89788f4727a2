package fun.arts.studio.wheel.game.core.model;

/**
 * Вопрос из базы вопросов: текст и слово-ответ (заглавные буквы, не длиннее 11 клеток табло).
 */
public class Question {

	public int id;
	public String text;
	public String answer;

	public Question(int id, String text, String answer) {
		this.id = id;
		this.text = text;
		this.answer = answer;
	}

	@Override
	public String toString() {
		return "Question{id=" + id + ", answer=" + answer + ", text=" + text + "}";
	}
}
