package com.nordetro.app.manager;

import com.nordetro.app.manager.data.WordFallBox;
import com.nordetro.app.manager.data.WordFallWord;

import java.util.ArrayList;
import java.util.List;

public class GameManagerWordFall {

	// time a word takes from the top to the boxes, in ms
	static final float FALL_TIME = 6000f;
	// sideways speed per unit of tilt (m/s²), in positions per ms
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

	public List<WordFallWord> getWordsActive() {
		List<WordFallWord> list = new ArrayList<WordFallWord>();
		if (active < words.size()) {
			list.add(words.get(active));
		}
		return list;
	}

	// moves the falling word by the time passed and the tilt; returns {box, 1 if right else 0, time}
	// of a word that landed now, else the last result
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
