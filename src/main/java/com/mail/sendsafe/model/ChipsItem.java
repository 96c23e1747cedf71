package com.mail.sendsafe.model;

import java.io.Serializable;

/** One address chip; its text is the bare address. */
public class ChipsItem implements Serializable {

	private final String email;

	public ChipsItem(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return email;
	}
}
