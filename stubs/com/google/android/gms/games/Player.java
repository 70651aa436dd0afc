// Stand-in for Google Play Games' Player: an id, a display name and an icon URI.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

	private final String mPlayerId;
	private final String mDisplayName;
	private final Uri mIconImageUri;

	public Player(String playerId, String displayName, Uri iconImageUri) {
		mPlayerId = playerId;
		mDisplayName = displayName;
		mIconImageUri = iconImageUri;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public Uri getIconImageUri() {
		return mIconImageUri;
	}
}
