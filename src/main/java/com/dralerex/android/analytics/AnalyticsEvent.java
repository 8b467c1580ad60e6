/*
 * Mutable holder for an analytics event's four string fields: category, action, label and value.
 * toString prints all four in one bracketed line.
 */
package com.dralerex.android.analytics;

public final class AnalyticsEvent {

	public String category;
	public String action;
	public String label;
	public String value;

	public AnalyticsEvent() {
	}

	public AnalyticsEvent(String category, String action, String label,
			String value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	@Override
	public String toString() {
		return "Event [category=" + category + ", action=" + action
				+ ", label=" + label + ", value=" + value + "]";
	}
}
