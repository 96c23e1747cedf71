package com.mail.sendsafe.model;

/** A mail folder, as the folder picker lists it. */
public class Folder {

	private String folderName = "";

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
}
