/*
 * A block of items read from an XML element. Its barrier attribute must be a whole number. Each
 * item element beneath it, at any depth, becomes an AdventureContentItem, in document order.
 */
package com.nordetro.app.manager.data;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class AdventureContent {

	private int barrier;
	private List<AdventureContentItem> items = new ArrayList<AdventureContentItem>();

	public AdventureContent(Element e) {
		barrier = Integer.parseInt(e.getAttribute("barrier"));
		NodeList list = e.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			items.add(new AdventureContentItem((Element) list.item(i)));
		}
	}

	// the percentage of right answers that earns all the stars of a round
	public int getBarrier() {
		return barrier;
	}

	public List<AdventureContentItem> getItems() {
		return items;
	}

}
