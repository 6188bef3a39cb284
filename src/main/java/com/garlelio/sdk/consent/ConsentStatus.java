/*
 * Lists consent states with the lowercase strings stored and sent to the GA manager; fromString
 * maps them back, and null or any unmatched string, including "unknown", yields UNKNOWN.
 */
package com.garlelio.sdk.consent;

public enum ConsentStatus {
	PENDING("pending"),
	UNKNOWN("unknown"),
	NOT_REQUIRED("not_required"),
	REQUIRED("required"),
	OBTAINED("obtained"),
	NOT_OBTAINED("not_obtained");

	public final String value;

	ConsentStatus(String value) {
		this.value = value;
	}

	public static ConsentStatus fromString(String value) {
		if (value == null) {
			return UNKNOWN;
		}
		switch (value) {
			case "not_required":
				return NOT_REQUIRED;
			case "required":
				return REQUIRED;
			case "obtained":
				return OBTAINED;
			case "not_obtained":
				return NOT_OBTAINED;
			case "pending":
				return PENDING;
			default:
				return UNKNOWN;
		}
	}
}
