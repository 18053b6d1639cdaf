package com.nordetro.app.manager.data;

import org.w3c.dom.Element;

// a box's number is its place from the left, as the words' box attribute gives it
public class WordFallBox {

	private String text;

	public WordFallBox(Element e) {
		text = e.getTextContent();
	}

	public String getText() {
		return text;
	}

}
