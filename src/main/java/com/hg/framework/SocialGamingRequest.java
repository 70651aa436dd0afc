/*
 * Holds one game request, with its sender, type, payload and a per-recipient status table, and
 * replays it to the native side as events. Recipients are keyed by id, so adding the same id twice
 * overwrites the earlier entry. createNativeRequest fires the request-creation event first and
 * then one add-recipient event per stored recipient, in HashMap iteration order rather than the
 * order they were added.
 */
package com.hg.framework;

import java.util.Collection;
import java.util.HashMap;

public class SocialGamingRequest {

	// Request Type Enumeration
	public enum RequestType {
		GIFT,
		WISH;
	}

	// Recipient Status Enumeration
	public enum RecipientStatus {
		RECIPIENT_STATUS_PENDING,
		RECIPIENT_STATUS_ACCEPTED;
	}

	// Internal Recipient Data Object
	private class RecipientData {
		public String recipientId;
		public RecipientStatus status;
		public boolean consumed;
	}

	// Member variables
	private String mModuleIdentifier;
	private String mRequestIdentifier;
	private String mSender;
	private RequestType mRequestType;
	private byte[] mRequestData;
	private HashMap<String, RecipientData> mRecipientData;

	public SocialGamingRequest(
			String moduleIdentifier,
			String requestIdentifier,
			String sender,
			RequestType requestType,
			byte[] data) {

		mModuleIdentifier = moduleIdentifier;
		mRequestIdentifier = requestIdentifier;
		mSender = sender;
		mRequestType = requestType;
		// The payload array is stored by reference, not copied.
		mRequestData = data;
		mRecipientData = new HashMap<String, RecipientData>();
	}

	public String getRequestIdentifier() {
		return mRequestIdentifier;
	}

	public void addRecipient(String recipientId, RecipientStatus status, boolean consumed) {
		// Reuses the existing entry for a known id, so the latest status and consumed flag win.
		RecipientData data = mRecipientData.get(recipientId);
		if (data == null) {
			data = new RecipientData();
			mRecipientData.put(recipientId, data);
		}
		data.recipientId = recipientId;
		data.status = status;
		data.consumed = consumed;
	}

	public void createNativeRequest() {
		// Create the native side for the request
		SocialGamingManager.fireOnCreateNativeRequest(
				mModuleIdentifier,
				mRequestIdentifier,
				mSender,
				mRequestType,
				mRequestData);

		// Add all recipients for the request
		Collection<RecipientData> recipients = mRecipientData.values();
		for(RecipientData recipient: recipients) {

			SocialGamingManager.fireOnAddNativeRequestRecipient(
					mModuleIdentifier,
					mRequestIdentifier,
					recipient.recipientId,
					recipient.status,
					recipient.consumed);
		}
	}
}
