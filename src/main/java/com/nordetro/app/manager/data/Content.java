/*
 * Reads the raw content resource as XML once per construction. All adventures, their blocks, their
 * items and the achievements go into flat lists in document order. Any failure while reading,
 * parsing or converting attributes becomes an IllegalStateException. The getXCurrent methods map a
 * player's point total to the adventure, block or item they have reached by adding up item points
 * in order.
 */
package com.nordetro.app.manager.data;

import android.content.Context;

import com.nordetro.app.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class Content {

	private List<Adventure> adventures = new ArrayList<Adventure>();
	private List<AdventureContent> contents = new ArrayList<AdventureContent>();
	private List<AdventureContentItem> items = new ArrayList<AdventureContentItem>();
	private List<Achievement> achievements = new ArrayList<Achievement>();

	public Content(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.content);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();
			// Document-wide search, so adventure elements are found at any depth.
			NodeList list = doc.getElementsByTagName("adventure");
			for (int i = 0; i < list.getLength(); i++) {
				Adventure adventure = new Adventure((Element) list.item(i));
				adventures.add(adventure);
				contents.addAll(adventure.getContents());
				items.addAll(adventure.getItems());
			}
			list = doc.getElementsByTagName("achievement");
			for (int i = 0; i < list.getLength(); i++) {
				achievements.add(new Achievement((Element) list.item(i)));
			}
		} catch (Exception e) {
			// Also covers NumberFormatException and NullPointerException thrown from the data
			// constructors.
			throw new IllegalStateException("content.xml can't be read", e);
		}
	}

	public List<Adventure> getAdventures() {
		return adventures;
	}

	public int getAdventureCount() {
		return adventures.size();
	}

	/**
	 * Returns the first adventure whose running total exceeds points. With adventures of 100 and
	 * 150 points, 99 gives the first, 100 gives the second (the total 100 is not above 100), and
	 * 250 or more falls back to the last. With no adventures, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public Adventure getAdventureCurrent(int points) {
		int total = 0;
		for (Adventure adventure : adventures) {
			total += adventure.getPoints();
			if (total > points) {
				return adventure;
			}
		}
		return adventures.get(adventures.size() - 1);
	}

	public List<AdventureContent> getContents() {
		return contents;
	}

	/**
	 * Same rule per block: the block total is added before the test, so a player reaches the next
	 * block only with exactly the earlier blocks' points or more.
	 */
	public AdventureContent getContentCurrent(int points) {
		int total = 0;
		for (AdventureContent content : contents) {
			for (AdventureContentItem item : content.getItems()) {
				total += item.getPoints();
			}
			if (total > points) {
				return content;
			}
		}
		return contents.get(contents.size() - 1);
	}

	public List<AdventureContentItem> getItems() {
		return items;
	}

	/**
	 * Items worth 10, 10 and 10: 15 points gives the second item (total 20 > 15), 20 gives the
	 * third, and 30 or more stays on the last.
	 */
	public AdventureContentItem getItemCurrent(int points) {
		int total = 0;
		for (AdventureContentItem item : items) {
			total += item.getPoints();
			if (total > points) {
				return item;
			}
		}
		return items.get(items.size() - 1);
	}

	public List<Achievement> getAchievements() {
		return achievements;
	}

}
