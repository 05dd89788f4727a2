package fun.arts.studio.wheel.game.core.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;

import engine.base.ErrorLogger;
import fun.arts.studio.core.game.logic.data.QuestionStore;
import fun.arts.studio.wheel.game.core.model.Question;

/**
 * База вопросов игры, поставляемая с игрой (base/questions.xml): загружается при запуске и выдаёт вопросы
 * для этапов и суперигры, не повторяя выпавшие (QuestionStore), пока не выпадут все.
 */
public class ResourceManager {

	/** Файл базы вопросов: &lt;questions&gt;&lt;question id="1" answer="ОТВЕТ"&gt;текст&lt;/question&gt;...&lt;/questions&gt;, UTF-8. */
	public static final String QUESTIONS_FILE = "base/questions.xml";

	/** Ответ: заглавные русские буквы без Ё, не больше 11 (клеток табло). */
	public static final int MAX_ANSWER_LENGTH = 11;

	private static ResourceManager instance = null;

	private final Array<Question> questions = new Array<Question>();
	private final IntMap<Question> questionsById = new IntMap<Question>();

	public static ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	private ResourceManager() {
	}

	/** Загружает базу вопросов; неподходящие вопросы пропускаются с записью в журнал ошибок. */
	public void load() {
		FileHandle file = Gdx.files.internal(QUESTIONS_FILE);
		XmlReader.Element root = new XmlReader().parse(file.readString("UTF-8"));
		questions.clear();
		questionsById.clear();
		for (XmlReader.Element element : root.getChildrenByName("question")) {
			int id = element.getInt("id", -1);
			String answer = element.get("answer", "").trim();
			String text = element.getText() == null ? "" : element.getText().trim();
			if (id < 0 || questionsById.containsKey(id) || text.isEmpty() || !isValidAnswer(answer)) {
				ErrorLogger.log(new Throwable("bad question id=" + id + " answer=" + answer));
				continue;
			}
			Question question = new Question(id, text, answer);
			questions.add(question);
			questionsById.put(id, question);
		}
		if (questions.size == 0) {
			throw new IllegalStateException("no questions in " + QUESTIONS_FILE);
		}
		Gdx.app.log("Gdx|ResourceManager", "questions=" + questions.size);
	}

	private static boolean isValidAnswer(String answer) {
		if (answer.length() < 1 || answer.length() > MAX_ANSWER_LENGTH) {
			return false;
		}
		for (int i = 0; i < answer.length(); i++) {
			char c = answer.charAt(i);
			if (c < '\u0410' || c > '\u042F') {
				return false;
			}
		}
		return true;
	}

	/** Вопрос по id (сохранённая игра); null, если такого нет. */
	public Question getQuestion(int id) {
		return questionsById.get(id);
	}

	public Array<Question> getQuestions() {
		return questions;
	}

	/**
	 * Случайный вопрос из ещё не выпадавших; он отмечается выпавшим в QuestionStore. Когда выпали все,
	 * круг начинается заново (кроме последнего выпавшего).
	 */
	public Question nextQuestion() {
		QuestionStore store = QuestionStore.getInstance();
		Array<Question> fresh = freshQuestions(store);
		if (fresh.size == 0) {
			store.startOver();
			fresh = freshQuestions(store);
			if (fresh.size == 0) {
				fresh = questions;
			}
		}
		Question question = fresh.get(MathUtils.random(fresh.size - 1));
		store.addQuestion(question.id);
		return question;
	}

	private Array<Question> freshQuestions(QuestionStore store) {
		Array<Question> fresh = new Array<Question>();
		for (Question question : questions) {
			if (!store.isAsked(question.id)) {
				fresh.add(question);
			}
		}
		return fresh;
	}
}
