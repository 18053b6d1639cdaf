/*
 * Serializable record that pairs a name and a message with a numeric range from valueFrom to
 * valueTo; the fields are set once in the constructor and only read afterwards, and nothing here
 * checks whether a value falls inside the range.
 */
package com.nordetro.app.manager.data;

import java.io.Serializable;

public class Result implements Serializable {

	private String name;
	private String message;
	private double valueFrom, valueTo;

	public Result(String name, String message, double valueFrom, double valueTo) {
		this.name = name;
		this.message = message;
		this.valueFrom = valueFrom;
		this.valueTo = valueTo;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public double getValueFrom() {
		return valueFrom;
	}

	public double getValueTo() {
		return valueTo;
	}

}
