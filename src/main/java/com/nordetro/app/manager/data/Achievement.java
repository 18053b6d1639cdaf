/*
 * Holds one achievement read from an XML element's id, name and points attributes; an id or points
 * that is not a whole number makes the constructor throw NumberFormatException.
 */
package com.nordetro.app.manager.data;

import org.w3c.dom.Element;

public class Achievement {

	private int id;
	private String name;
	private int points;

	public Achievement(Element e) {
		id = Integer.parseInt(e.getAttribute("id"));
		name = e.getAttribute("name");
		points = Integer.parseInt(e.getAttribute("points"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPoints() {
		return points;
	}

}
