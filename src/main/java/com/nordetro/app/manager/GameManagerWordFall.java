package com.nordetro.app.manager;

import com.nordetro.app.manager.data.WordFallBox;
import com.nordetro.app.manager.data.WordFallWord;

import java.util.ArrayList;
import java.util.List;

/** One round of Wordfall: the words fall one after the other and are steered into the boxes by tilting. */
public class GameManagerWordFall {

	/** Time a word takes from the top to the boxes, in ms. */
	static final float FALL_TIME = 6000f;
	/** Sideways speed per unit of tilt (m/s²), in positions per ms. */
	static final float TILT_SPEED = 0.01f;

	private List<WordFallWord> words;
	private List<WordFallBox> boxes;
	private int active = 0;

	public GameManagerWordFall(List<WordFallWord> words, List<WordFallBox> boxes) {
		this.words = words;
		this.boxes = boxes;
	}

	public int boxCount() {
		return boxes.size();
	}

	public List<WordFallBox> getBoxes() {
		return boxes;
	}

	/** The word that is falling now; empty when every word has landed. */
	public List<WordFallWord> getWordsActive() {
		List<WordFallWord> list = new ArrayList<WordFallWord>();
		if (active < words.size()) {
			list.add(words.get(active));
		}
		return list;
	}

	/**
	 * Moves the falling word on by the time passed and the tilt; a word that reaches the bottom lands in the box under it.
	 * @return {box number, 1 if right else 0, time} of a word that landed now, else the last result
	 */
	public long[] update(long elapsed, float[] tilt, long[] last) {
		if (active >= words.size()) {
			return last;
		}
		WordFallWord word = words.get(active);
		if (!word.isFiredWord()) {
			word.firedWord();
		}
		word.updatePosition(word.getPositionX() + tilt[0] * TILT_SPEED * elapsed, word.getPositionY() + elapsed * 100f / FALL_TIME);
		if (word.getPositionY() < 100) {
			return last;
		}
		int box = Math.min((int) (word.getPositionX() * boxCount() / 100f), boxCount() - 1) + 1;
		word.solved(box);
		active++;
		return new long[] { box, box == word.getBoxId() ? 1 : 0, System.currentTimeMillis() };
	}

}
