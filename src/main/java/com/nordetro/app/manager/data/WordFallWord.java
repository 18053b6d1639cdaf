/*
 * Serializable state of one word: its text, the id of its target box, the id of the box it was put
 * into, a fired flag, and a position that starts at (50, 0) and is kept within 0..100.
 */
package com.nordetro.app.manager.data;

import java.io.Serializable;

public class WordFallWord implements Serializable {

	boolean firedWord = false;
	private float positionX = 50, positionY = 0;
	private String text;
	private int boxId, putInBoxId;

	public WordFallWord(String text, int boxId) {
		this.text = text;
		this.boxId = boxId;
	}

	public String getText() {
		return text;
	}

	public int getBoxId() {
		return boxId;
	}

	/**
	 * Records the chosen box; getPutInBoxId returns 0 until this has been called.
	 */
	public void solved(int boxId) {
		this.putInBoxId = boxId;
	}

	public int getPutInBoxId() {
		return putInBoxId;
	}

	public float getPositionX() {
		return positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	public boolean isFiredWord() {
		return firedWord;
	}

	public void firedWord() {
		this.firedWord = true;
	}

	/**
	 * Each coordinate is clamped separately, e.g. (-5, 130) becomes (0, 100).
	 */
	public void updatePosition(float positionX, float positionY) {
		if (positionX < 0) positionX = 0;
		this.positionX = positionX > 100 ? 100 : positionX;
		if (positionY < 0) positionY = 0;
		this.positionY = positionY > 100 ? 100 : positionY;
	}

}
