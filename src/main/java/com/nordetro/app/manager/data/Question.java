/*
 * Base of a quiz question read from an XML element. The first text element beneath it is the
 * prompt, and each option element gives an answer text and a correct number. TestMain calls render
 * once the layout is measured, then solve on the check tap, and then solvedRight to count the
 * result.
 */
package com.nordetro.app.manager.data;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public abstract class Question {

	public static class Option {
		public String text;
		/**
		 * Parsed from the correct attribute; a value that is not a whole number makes the
		 * constructor throw.
		 */
		public int correct;
	}

	protected String question;
	protected List<Option> options = new ArrayList<Option>();

	public Question(Element e) {
		question = e.getElementsByTagName("text").item(0).getTextContent();
		NodeList list = e.getElementsByTagName("option");
		for (int i = 0; i < list.getLength(); i++) {
			Element o = (Element) list.item(i);
			Option option = new Option();
			option.text = o.getTextContent();
			option.correct = Integer.parseInt(o.getAttribute("correct"));
			options.add(option);
		}
	}

	protected String formatText(String text) {
		// Turns the bracket tags b, i and u into HTML tags, and line breaks into br:
		// "[b]Hi[/b]\nyou" becomes "<b>Hi</b><br/>you". Other bracketed text stays as it is.
		return text.replaceAll("\\[(/?[biu])\\]", "<$1>").replace("\n", "<br/>");
	}

	public abstract void render(LinearLayout layout, Activity context);

	public abstract void solve(LinearLayout layout, RelativeLayout feedbackView, ImageView liveLost, TextView lifeText, Activity context);

	public abstract boolean solvedRight();

}
