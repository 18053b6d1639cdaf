/*
 * An adventure read from an XML element: id, name and height attributes, plus every block element
 * beneath it as an AdventureContent. The items of all blocks are also gathered into one list in
 * document order, which getPoints sums.
 */
package com.nordetro.app.manager.data;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class Adventure {

	private int id;
	private String name;
	private int height;
	private List<AdventureContent> contents = new ArrayList<AdventureContent>();
	private List<AdventureContentItem> items = new ArrayList<AdventureContentItem>();

	public Adventure(Element e) {
		id = Integer.parseInt(e.getAttribute("id"));
		name = e.getAttribute("name");
		height = Integer.parseInt(e.getAttribute("height"));
		// getElementsByTagName matches descendants at any depth, in document order, not only
		// direct children.
		NodeList list = e.getElementsByTagName("block");
		for (int i = 0; i < list.getLength(); i++) {
			AdventureContent content = new AdventureContent((Element) list.item(i));
			contents.add(content);
			// Keeps items in block order, so the flat list runs block by block, and an item's
			// place in it follows its block.
			items.addAll(content.getItems());
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	// in units of a map 1440 wide
	public int getHeight() {
		return height;
	}

	public int getPoints() {
		// Sum of all item points; 0 for an adventure with no items.
		int points = 0;
		for (AdventureContentItem item : items) {
			points += item.getPoints();
		}
		return points;
	}

	public List<AdventureContent> getContents() {
		return contents;
	}

	public List<AdventureContentItem> getItems() {
		return items;
	}

}
