// Stand-in for Google Play Games' GameRequest: a gift or wish that one player sent to others, with
// each recipient's status.
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GameRequest {

	public static final int TYPE_GIFT = 1;
	public static final int TYPE_WISH = 2;
	public static final int TYPE_ALL = TYPE_GIFT | TYPE_WISH;

	public static final int RECIPIENT_STATUS_PENDING = 0;
	public static final int RECIPIENT_STATUS_ACCEPTED = 1;

	private final String mRequestId;
	private final Player mSender;
	private final int mType;
	private final byte[] mData;
	private final ArrayList<Player> mRecipients = new ArrayList<Player>();
	final HashMap<String, Integer> mRecipientStatus = new HashMap<String, Integer>();
	final HashSet<String> mDismissedBy = new HashSet<String>();

	GameRequest(String requestId, Player sender, int type, byte[] data) {
		mRequestId = requestId;
		mSender = sender;
		mType = type;
		mData = data;
	}

	void addRecipient(Player recipient) {
		mRecipients.add(recipient);
		mRecipientStatus.put(recipient.getPlayerId(), RECIPIENT_STATUS_PENDING);
	}

	/** Whether the player still finds it in the inbox. */
	boolean isPendingFor(String playerId) {
		Integer status = mRecipientStatus.get(playerId);
		return status != null && status == RECIPIENT_STATUS_PENDING && !mDismissedBy.contains(playerId);
	}

	public String getRequestId() {
		return mRequestId;
	}

	public Player getSender() {
		return mSender;
	}

	public int getType() {
		return mType;
	}

	public byte[] getData() {
		return mData;
	}

	public List<Player> getRecipients() {
		return mRecipients;
	}

	public int getRecipientStatus(String playerId) {
		Integer status = mRecipientStatus.get(playerId);
		return status != null ? status : -1;
	}

	public boolean isConsumed(String playerId) {
		return getRecipientStatus(playerId) == RECIPIENT_STATUS_ACCEPTED;
	}
}
