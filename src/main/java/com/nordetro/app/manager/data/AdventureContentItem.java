/*
 * One playable item on the map. Id, points, x and y map coordinates and the description are parsed
 * once in the constructor. The element itself is kept, and the questions, words and boxes are
 * parsed anew from it on each call, so each call returns fresh lists and fresh objects.
 */
package com.nordetro.app.manager.data;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class AdventureContentItem {

	/**
	 * Kept so the later getters can read the question, word and box elements beneath it.
	 */
	private Element element;
	private int id;
	private int points;
	private int mapX, mapY;
	private String description;

	public AdventureContentItem(Element e) {
		element = e;
		id = Integer.parseInt(e.getAttribute("id"));
		points = Integer.parseInt(e.getAttribute("points"));
		mapX = Integer.parseInt(e.getAttribute("x"));
		mapY = Integer.parseInt(e.getAttribute("y"));
		// Takes the first description element beneath the item; with none, item(0) is null and the
		// constructor throws NullPointerException.
		description = e.getElementsByTagName("description").item(0).getTextContent();
	}

	public int getId() {
		return id;
	}

	public int getPoints() {
		return points;
	}

	public int getMapX() {
		return mapX;
	}

	public int getMapY() {
		return mapY;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Each call builds new Question objects, so no answer state carries from one call to the next.
	 */
	public List<Question> getQuestions() {
		List<Question> questions = new ArrayList<Question>();
		NodeList list = element.getElementsByTagName("question");
		for (int i = 0; i < list.getLength(); i++) {
			Element q = (Element) list.item(i);
			// Only the exact type blank selects fill-the-blank; any other value, or no type
			// attribute, gives multiple choice.
			if (q.getAttribute("type").equals("blank")) {
				questions.add(new QuestionFillTheBlank(q));
			} else {
				questions.add(new QuestionMultipleChoice(q));
			}
		}
		return questions;
	}

	public List<WordFallWord> getWords() {
		List<WordFallWord> words = new ArrayList<WordFallWord>();
		NodeList list = element.getElementsByTagName("word");
		for (int i = 0; i < list.getLength(); i++) {
			Element w = (Element) list.item(i);
			// The word's text is its element text, and its box attribute is the 1-based number of
			// the box it belongs in.
			words.add(new WordFallWord(w.getTextContent(), Integer.parseInt(w.getAttribute("box"))));
		}
		return words;
	}

	public List<WordFallBox> getBoxes() {
		List<WordFallBox> boxes = new ArrayList<WordFallBox>();
		// Boxes stay in document order, so box number n is the element at index n - 1.
		NodeList list = element.getElementsByTagName("box");
		for (int i = 0; i < list.getLength(); i++) {
			boxes.add(new WordFallBox((Element) list.item(i)));
		}
		return boxes;
	}

}
