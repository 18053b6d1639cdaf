package com.nordetro.app.manager.data;

import org.w3c.dom.Element;

public class WordFallBox {

	private int id;
	private String text;

	public WordFallBox(Element e) {
		id = Integer.parseInt(e.getAttribute("id"));
		text = e.getTextContent();
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

}
