// Stand-in for Google Play Games' LeaderboardVariant constants (collections and time spans).
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {

	public static final int COLLECTION_PUBLIC = 0;
	public static final int COLLECTION_SOCIAL = 1;

	public static final int TIME_SPAN_DAILY = 0;
	public static final int TIME_SPAN_WEEKLY = 1;
	public static final int TIME_SPAN_ALL_TIME = 2;
}
