/*
 * Plain holder for the fields of a message reply: the sender and recipient ids, the body text, the
 * last message id and an optional attachment.
 */
package com.fennera.tsu.webservice.response_class;

import android.net.Uri;

import java.io.File;

public class AddReplyOnMessageItem {
	
	
	public AddReplyOnMessageItem(String senderId, String recipentId, String body, String lastMessageId, File file, Uri fileUri,
			String filePath) {
		super();
		this.senderId = senderId;
		this.recipentId = recipentId;
		this.body = body;
		this.lastMessageId = lastMessageId;
		this.file = file;
		this.fileUri = fileUri;
		this.filePath = filePath;
	}
	public String senderId ;
	public String recipentId;
	public String body;
	public String lastMessageId;
	/**
	 * The attachment is carried three ways, as a File, a Uri and a path string, and each is stored
	 * exactly as passed.
	 */
	public File file;
	public Uri fileUri;
	public String filePath;

}
