/*
 * Tests the Google Play social gaming backend through SocialGamingManager against the GameService,
 * Achievements, Leaderboards, Requests, Quests and Events classes, whose state each setUp resets
 * and seeds with players "me", signed in and with a content avatar, and "bob". A dynamic proxy
 * listener turns every callback into "name(arg, ...)" and keeps the raw arguments, so tests can
 * compare event order as text and also inspect lists and objects. Work queued by the backend runs
 * only when idle() drains the main looper, and UIs started for a result are closed with closeUI.
 * login() creates a module with achievement and leaderboard mappings, signs in and clears the
 * events.
 */
package com.hg.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.GameService;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.google.games.GameHelper;
import com.hg.android.cocos2dx.Application;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SocialGamingGooglePlayTest {

	/**
	 * Main module id; tests of delivery to every live module add "gp2", and tearDown disposes
	 * both.
	 */
	private static final String GP = "gp";
	private static final String BACKEND = "com.hg.framework.SocialGamingBackendGooglePlay";

	private final ArrayList<String> mEvents = new ArrayList<String>();
	/**
	 * Parallel to mEvents: index i holds the raw argument array of event i.
	 */
	private final ArrayList<Object[]> mArgs = new ArrayList<Object[]>();
	private SocialGamingManager.Listener mListener;
	private Application mActivity;

	@Before
	public void setUp() {
		GameService.reset();
		GameService.addPlayer("me", "Me", Uri.parse("content://avatars/me"));
		GameService.addPlayer("bob", "Bob", null);
		GameService.setAccount("me");
		mActivity = Robolectric.buildActivity(Application.class).setup().get();
		// One proxy implements every listener method; equals and hashCode are answered by identity
		// so the proxy equals only itself when added and removed, and toString stays short.
		mListener = (SocialGamingManager.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SocialGamingManager.Listener.class }, (proxy, method, args) -> {
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					} else if (method.getName().equals("hashCode")) {
						return System.identityHashCode(proxy);
					} else if (method.getName().equals("toString")) {
						return "listener";
					}
					StringBuilder event = new StringBuilder(method.getName()).append('(');
					for (int i = 0; i < args.length; i++) {
						// Byte arrays print by content, e.g. [7], so request payloads compare as
						// text; other arguments use their toString, and null prints as null.
						event.append(i > 0 ? ", " : "").append(args[i] instanceof byte[] ? Arrays.toString((byte[]) args[i]) : args[i]);
					}
					mEvents.add(event.append(')').toString());
					mArgs.add(args);
					return null;
				});
		SocialGamingManager.addListener(mListener);
	}

	@After
	public void tearDown() {
		SocialGamingManager.dispose(GP);
		SocialGamingManager.dispose("gp2");
		SocialGamingManager.removeListener(mListener);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String module) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Maps the game ids win, collect and best to g_win, g_collect and g_best; events are
		// cleared after login so its own callbacks never reach the assertions.
		data.put("googleplay.map.achievement.win", "g_win");
		data.put("googleplay.map.achievement.collect", "g_collect");
		data.put("googleplay.map.leaderboard.best", "g_best");
		SocialGamingManager.create(module, BACKEND, data);
		SocialGamingManager.login(module);
		idle();
		clear();
	}

	private void clear() {
		mEvents.clear();
		mArgs.clear();
	}

	/** The arguments of the first event of that name, or null. */
	private Object[] args(String name) {
		// Matching name plus "(" keeps a prefix from matching a longer name, e.g. onLogin never
		// matches onLoginFailed; only the first match is returned.
		for (int i = 0; i < mEvents.size(); i++) {
			if (mEvents.get(i).startsWith(name + "(")) {
				return mArgs.get(i);
			}
		}
		return null;
	}

	private List<String> names() {
		ArrayList<String> names = new ArrayList<String>();
		for (String event : mEvents) {
			// Strips the arguments, so order can be compared where ids or timestamps vary.
			names.add(event.substring(0, event.indexOf('(')));
		}
		return names;
	}

	/** Closes the UI last started for a result with that result code and data. */
	private Intent closeUI(int resultCode, Intent data) {
		// Hands the chosen result back to the activity last started for a result, then idles so
		// the backend's follow-up callbacks arrive; the started intent is returned for its action
		// and extras.
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		shadowOf(mActivity).receiveResult(started.intent, resultCode, data);
		idle();
		return started.intent;
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes an empty ARGB image of that size, giving real PNG bytes for the image test.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void loginHandsOnThePlayerRequestsAndQuestAndLogoutEndsIt() {
		GameService.setSignInFails(true);
		SocialGamingManager.create(GP, BACKEND, new HashMap<String, String>());
		SocialGamingManager.login(GP);
		idle();
		assertEquals(Arrays.asList("onLoginFailed(gp)"), mEvents);

		GameRequest gift = Requests.send("bob", GameRequest.TYPE_GIFT, new byte[] { 7 }, "me");
		Quests.define("q1", "Slay", "Slay three").addMilestone("m1", "kill", 3, null);
		GameService.setLaunchSelection("q1", gift.getRequestId());
		GameService.setSignInFails(false);
		clear();
		SocialGamingManager.login(GP);
		idle();
		assertEquals("onCreatePlayer(gp, me, Me, content://avatars/me)", mEvents.get(0));
		assertTrue(mEvents.contains("onCreateNativeRequest(gp, " + gift.getRequestId() + ", bob, GIFT, [7])"));
		assertTrue(mEvents.contains("onAddNativeRequestRecipient(gp, " + gift.getRequestId() + ", me, RECIPIENT_STATUS_PENDING, false)"));
		assertEquals(true, args("onRequestsSelected")[2]);
		assertEquals(gift.getRequestId(), ((List<SocialGamingRequest>) args("onRequestsSelected")[1]).get(0).getRequestIdentifier());
		assertEquals("onLogin(gp, me)", mEvents.get(mEvents.size() - 2));
		assertEquals("q1", args("onQuestReceived")[1]);

		clear();
		// After logout, showAchievements and getRequests do nothing, the other calls report their
		// failures in call order, and no UI is started.
		SocialGamingManager.logout(GP);
		SocialGamingManager.sendScore(GP, "best", 5);
		SocialGamingManager.unlockAchievement(GP, "win", false);
		SocialGamingManager.requestAchievements(GP);
		SocialGamingManager.requestScores(GP, "best", SocialGamingScore.Context.Global, SocialGamingScore.Timescope.AllTime, true);
		SocialGamingManager.showAchievements(GP);
		SocialGamingManager.getRequests(GP, true);
		idle();
		assertEquals(Arrays.asList("onLogout(gp)", "onFailedToSubmitScore(gp, best, 5)", "onFailedToSubmitAchievement(gp, win)",
				"onFailedToReceiveAchievements(gp)", "onFailedToReceiveScores(gp, best)"), mEvents);
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	@Test
	public void achievementsAreQueuedUntilLoadedScaledSentForwardListedAndShown() {
		Achievements.define("g_win", "Win", Achievement.TYPE_STANDARD, 1);
		Achievements.define("g_collect", "Collect", Achievement.TYPE_INCREMENTAL, 10);
		login(GP);
		SocialGamingManager.setAchievementProgress(GP, "collect", 3, 4, false);
		SocialGamingManager.unlockAchievement(GP, "win", false);
		SocialGamingManager.requestAchievements(GP);
		assertEquals(0, mEvents.size());
		idle();
		assertEquals(Arrays.asList("onAchievementSubmitted(gp, collect)", "onAchievementSubmitted(gp, win)",
				"onAchievementUnlocked(gp, win)"), mEvents.subList(0, 3));
		assertEquals(7, Achievements.get("g_collect").getCurrentSteps());
		assertEquals(Achievement.STATE_UNLOCKED, Achievements.get("g_win").getState());
		List<SocialGamingAchievement> list = (List<SocialGamingAchievement>) args("onAchievementsReceived")[1];
		assertEquals("win", list.get(0).achievementIdentifier);
		assertTrue(list.get(0).isUnlocked);
		assertEquals("collect", list.get(1).achievementIdentifier);
		assertEquals(7, list.get(1).currentProgress);
		assertEquals(10, list.get(1).totalProgress);

		clear();
		// 1/4 of 10 steps lies below the 7 already reached, yet a submitted event is still
		// expected; 4/4 then unlocks collect.
		SocialGamingManager.setAchievementProgress(GP, "collect", 1, 4, false);
		SocialGamingManager.unlockAchievement(GP, "win", false);
		SocialGamingManager.setAchievementProgress(GP, "collect", 4, 4, false);
		assertEquals(Arrays.asList("onAchievementSubmitted(gp, collect)", "onAchievementSubmitted(gp, win)",
				"onAchievementSubmitted(gp, collect)", "onAchievementUnlocked(gp, collect)"), mEvents);
		assertEquals(Achievement.STATE_UNLOCKED, Achievements.get("g_collect").getState());

		clear();
		// A cancelled achievements UI only reports it closed; RESULT_RECONNECT_REQUIRED reports
		// onLogout before the closed event, and the next show starts nothing.
		SocialGamingManager.showAchievements(GP);
		assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, closeUI(Activity.RESULT_CANCELED, null).getAction());
		SocialGamingManager.showAchievements(GP);
		closeUI(GameHelper.RESULT_RECONNECT_REQUIRED, null);
		SocialGamingManager.showAchievements(GP);
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("onSocialGamingUIClosed(gp)", "onLogout(gp)", "onSocialGamingUIClosed(gp)"), mEvents);
	}

	@Test
	public void mappingKeysWithAPrefixAreRead() {
		Achievements.define("G_star", "Star", Achievement.TYPE_STANDARD, 1);
		Leaderboards.define("G_height");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("socialgaming.googleplay.map.achievement.star", "G_star");
		data.put("socialgaming.googleplay.map.leaderboard.height", "G_height");
		SocialGamingManager.create(GP, BACKEND, data);
		SocialGamingManager.login(GP);
		idle();
		SocialGamingManager.unlockAchievement(GP, "star", false);
		SocialGamingManager.sendScore(GP, "height", 321);
		idle();
		assertEquals(Achievement.STATE_UNLOCKED, Achievements.get("G_star").getState());
		assertEquals(Long.valueOf(321), Leaderboards.getScore("G_height", "me"));
	}

	@Test
	public void aFailedAchievementLoadIsTriedAgainByTheNextCall() {
		Achievements.define("g_win", "Win", Achievement.TYPE_STANDARD, 1);
		login(GP);
		GameService.setOffline(true);
		SocialGamingManager.requestAchievements(GP);
		idle();
		assertEquals(0, mEvents.size());
		GameService.setOffline(false);
		SocialGamingManager.unlockAchievement(GP, "win", false);
		idle();
		assertEquals(Arrays.asList("onAchievementSubmitted(gp, win)", "onAchievementUnlocked(gp, win)"), mEvents.subList(0, 2));
		assertEquals("win", ((List<SocialGamingAchievement>) args("onAchievementsReceived")[1]).get(0).achievementIdentifier);
	}

	@Test
	public void scoresAreSubmittedLoadedAroundThePlayerAndShown() {
		Leaderboards.define("g_best");
		Leaderboards.define("g_other");
		Leaderboards.record("g_best", "bob", 500);
		Leaderboards.record("g_other", "bob", 40);
		login(GP);
		SocialGamingManager.sendScore(GP, "best", 300);
		assertEquals(Arrays.asList("onScoreSubmitted(gp, best, 300)"), mEvents);
		assertEquals(Long.valueOf(300), Leaderboards.getScore("g_best", "me"));

		SocialGamingManager.requestScores(GP, "best", SocialGamingScore.Context.Global, SocialGamingScore.Timescope.AllTime, true);
		SocialGamingManager.requestScores(GP, "g_other", SocialGamingScore.Context.Friends, SocialGamingScore.Timescope.Day, true);
		SocialGamingManager.requestScores(GP, "best", SocialGamingScore.Context.UserOnly, SocialGamingScore.Timescope.Week, false);
		SocialGamingManager.requestScores(GP, "none", SocialGamingScore.Context.Global, SocialGamingScore.Timescope.Day, true);
		// Cleared after the requests but before idling, so only the queued answers are compared.
		clear();
		idle();
		ArrayList<String> lists = new ArrayList<String>();
		for (int i = 0; i < mEvents.size(); i++) {
			if (mEvents.get(i).startsWith("onScoresReceived")) {
				StringBuilder list = new StringBuilder(mArgs.get(i)[1] + ":");
				for (SocialGamingScore score : (List<SocialGamingScore>) mArgs.get(i)[2]) {
					list.append(' ').append(score.playerIdentifier).append('/').append(score.playerName).append('=').append(score.score);
				}
				lists.add(list.toString());
			}
		}
		assertEquals(Arrays.asList("best: bob/Bob=500 me/Me=300", "g_other: bob/Bob=40 me/Me=0", "best: bob/Bob=500"), lists);
		assertTrue(mEvents.contains("onCreatePlayer(gp, bob, Bob, )"));
		assertEquals("onFailedToReceiveScores(gp, none)", mEvents.get(mEvents.size() - 1));

		clear();
		// A named leaderboard opens with its mapped id as extra; an empty name opens the
		// all-leaderboards view.
		SocialGamingManager.showLeaderboard(GP, "best", SocialGamingScore.Context.Global, SocialGamingScore.Timescope.AllTime);
		Intent one = closeUI(Activity.RESULT_CANCELED, null);
		assertEquals("g_best", one.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
		SocialGamingManager.showLeaderboard(GP, "", SocialGamingScore.Context.Global, SocialGamingScore.Timescope.AllTime);
		assertEquals(Leaderboards.ACTION_SHOW_ALL_LEADERBOARDS, closeUI(Activity.RESULT_CANCELED, null).getAction());
		assertEquals(Arrays.asList("onSocialGamingUIClosed(gp)", "onSocialGamingUIClosed(gp)"), mEvents);
	}

	@Test
	public void giftsAndWishesAreSentListedAcceptedDismissedAndSelected() {
		login(GP);
		SocialGamingManager.sendRequest(GP, SocialGamingRequest.RequestType.GIFT, new byte[4096], null, "too big");
		assertEquals(Arrays.asList("onFailedToSendRequest(gp, false)"), mEvents);
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		clear();
		int[] resultCodes = { Activity.RESULT_OK, Activity.RESULT_CANCELED, 10007 };
		for (int resultCode : resultCodes) {
			SocialGamingManager.sendRequest(GP, SocialGamingRequest.RequestType.WISH, new byte[] { 5 }, null, "please");
			Intent send = closeUI(resultCode, null);
			assertEquals(GameRequest.TYPE_WISH, send.getIntExtra(Requests.EXTRA_TYPE, 0));
		}
		assertEquals(Arrays.asList("onSocialGamingUIClosed(gp)", "onRequestSent(gp)", "onSocialGamingUIClosed(gp)",
				"onFailedToSendRequest(gp, true)", "onSocialGamingUIClosed(gp)", "onFailedToSendRequest(gp, false)"), mEvents);

		// Two requests to me and one from me: the inbox (true) lists the gift before the wish,
		// each request is created before its recipient is added, and the list event comes last;
		// the outbox (false) holds the sent gift.
		String wish = Requests.send("bob", GameRequest.TYPE_WISH, new byte[] { 2 }, "me").getRequestId();
		String gift = Requests.send("bob", GameRequest.TYPE_GIFT, new byte[] { 1 }, "me").getRequestId();
		String sent = Requests.send("me", GameRequest.TYPE_GIFT, new byte[] { 3 }, "bob").getRequestId();
		idle();
		clear();
		SocialGamingManager.getRequests(GP, true);
		idle();
		List<SocialGamingRequest> inbox = (List<SocialGamingRequest>) args("onReceivedRequests")[2];
		assertEquals(gift, inbox.get(0).getRequestIdentifier());
		assertEquals(wish, inbox.get(1).getRequestIdentifier());
		assertTrue(mEvents.indexOf("onCreateNativeRequest(gp, " + wish + ", bob, WISH, [2])")
				< mEvents.indexOf("onAddNativeRequestRecipient(gp, " + wish + ", me, RECIPIENT_STATUS_PENDING, false)"));
		assertTrue(mEvents.get(mEvents.size() - 1).startsWith("onReceivedRequests(gp, true, "));
		clear();
		SocialGamingManager.getRequests(GP, false);
		idle();
		assertEquals(sent, ((List<SocialGamingRequest>) args("onReceivedRequests")[2]).get(0).getRequestIdentifier());
	}

	@Test
	public void aSendRequestUIClosedBySignOutSendsNothing() {
		login(GP);
		SocialGamingManager.sendRequest(GP, SocialGamingRequest.RequestType.GIFT, new byte[] { 5 }, null, "take");
		closeUI(GameHelper.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(mEvents.contains("onRequestSent(gp)"));
		assertTrue(mEvents.contains("onFailedToSendRequest(gp, false)"));
	}

	@Test
	public void requestsAreAcceptedDismissedSelectedAndReachEveryLiveModule() {
		login(GP);
		login("gp2");
		String gift = Requests.send("bob", GameRequest.TYPE_GIFT, new byte[] { 1 }, "me").getRequestId();
		String wish = Requests.send("bob", GameRequest.TYPE_WISH, new byte[] { 2 }, "me").getRequestId();
		idle();
		assertEquals(gift, ((SocialGamingRequest) args("onRequestReceived")[1]).getRequestIdentifier());
		assertTrue(mEvents.contains("onCreateNativeRequest(gp2, " + gift + ", bob, GIFT, [1])"));
		clear();
		Requests.remove(wish);
		idle();
		assertEquals(Arrays.asList("onRequestRemoved(gp, " + wish + ")", "onRequestRemoved(gp2, " + wish + ")"), mEvents);
		SocialGamingManager.dispose("gp2");
		clear();
		Requests.remove(gift);
		idle();
		assertEquals(Arrays.asList("onRequestRemoved(gp, " + gift + ")"), mEvents);

		String second = Requests.send("bob", GameRequest.TYPE_GIFT, new byte[] { 3 }, "me").getRequestId();
		String third = Requests.send("bob", GameRequest.TYPE_WISH, new byte[] { 4 }, "me").getRequestId();
		idle();
		clear();
		// Blank ids fail at once without the looper; subList(2, 6) skips these two failures. A
		// second accept of the same request fails, as does dismissing the gift removed earlier and
		// both calls while offline.
		SocialGamingManager.dismissRequest(GP, " ");
		SocialGamingManager.acceptRequest(GP, "");
		assertEquals(Arrays.asList("onFailedToDismissRequest(gp,  )", "onFailedToAcceptRequest(gp, )"), mEvents);
		SocialGamingManager.acceptRequest(GP, second);
		SocialGamingManager.acceptRequest(GP, second);
		SocialGamingManager.dismissRequest(GP, third);
		SocialGamingManager.dismissRequest(GP, gift);
		idle();
		assertEquals(Arrays.asList("onRequestAccepted(gp, " + second + ")", "onFailedToAcceptRequest(gp, " + second + ")",
				"onRequestDismissed(gp, " + third + ")", "onFailedToDismissRequest(gp, " + gift + ")"), mEvents.subList(2, 6));
		assertTrue(Requests.find(second).isConsumed("me"));
		clear();
		GameService.setOffline(true);
		SocialGamingManager.acceptRequest(GP, third);
		SocialGamingManager.dismissRequest(GP, third);
		idle();
		GameService.setOffline(false);
		assertEquals(Arrays.asList("onFailedToAcceptRequest(gp, " + third + ")", "onFailedToDismissRequest(gp, " + third + ")"), mEvents);

		clear();
		// Choosing a request in the inbox UI yields the closed event, both players, the request,
		// its recipient now ACCEPTED with trailing flag true, and onRequestsSelected with false,
		// whereas the launch selection at login passed true.
		SocialGamingManager.showRequests(GP);
		ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(second));
		assertEquals(Requests.ACTION_SHOW_INBOX, closeUI(Activity.RESULT_OK, new Intent().putStringArrayListExtra(Requests.EXTRA_REQUESTS, chosen)).getAction());
		assertEquals(Arrays.asList("onSocialGamingUIClosed", "onCreatePlayer", "onCreatePlayer", "onCreateNativeRequest",
				"onAddNativeRequestRecipient", "onRequestsSelected"), names());
		assertTrue(mEvents.contains("onAddNativeRequestRecipient(gp, " + second + ", me, RECIPIENT_STATUS_ACCEPTED, true)"));
		assertEquals(false, args("onRequestsSelected")[2]);
	}

	@Test
	public void questsAreShownLoadedAcceptedCountedCompletedAndClaimed() {
		Quests.define("q1", "Slay", "Slay three").addMilestone("m1", "kill", 3, new byte[] { 9 }).addMilestone("m2", "kill", 2, null);
		Quests.define("q2", "Run", "Run once").addMilestone("r1", "run", 1, null);
		login(GP);
		SocialGamingManager.showQuests(GP, "q1");
		assertEquals("q1", closeUI(Activity.RESULT_CANCELED, null).getStringExtra(Quests.EXTRA_QUEST_ID));
		SocialGamingManager.showQuests(GP, "");
		assertEquals(Quests.ACTION_SHOW_QUESTS, closeUI(Activity.RESULT_CANCELED, null).getAction());
		assertEquals(Arrays.asList("onSocialGamingUIClosed(gp)", "onSocialGamingUIClosed(gp)"), mEvents);

		clear();
		SocialGamingManager.loadQuests(GP);
		idle();
		assertTrue(mEvents.get(0).matches("onQuestReceived\\(gp, q1, Slay, Slay three, m1, 0, 3, null, null, \\d+, \\d+, 2, \\[9\\]\\)"));
		assertEquals(Arrays.asList("onQuestReceived", "onQuestReceived", "onQuestsLoaded"), names());
		clear();
		SocialGamingManager.acceptQuest(GP, "q1");
		idle();
		// Two kills of three leave m1 open; the third completes it, and claiming m1 makes m2 the
		// current milestone.
		SocialGamingManager.sendQuestEvent(GP, "kill", 2);
		idle();
		assertEquals(2, Events.getCount("kill"));
		assertEquals(Arrays.asList("onQuestReceived", "onQuestAccepted"), names());
		assertEquals(3, args("onQuestReceived")[11]);
		clear();
		SocialGamingManager.sendQuestEvent(GP, "kill", 1);
		idle();
		assertEquals(Arrays.asList("onQuestReceived", "onQuestCompleted(gp, q1, m1)"), Arrays.asList(names().get(0), mEvents.get(1)));
		assertEquals(4, args("onQuestReceived")[11]);
		clear();
		SocialGamingManager.claimQuest(GP, "q1", "m1");
		idle();
		assertEquals("onQuestClaimed(gp, q1)", mEvents.get(1));
		assertEquals("m2", args("onQuestReceived")[4]);

		SocialGamingManager.sendQuestEvent(GP, "kill", 2);
		SocialGamingManager.acceptQuest(GP, "q2");
		idle();
		clear();
		SocialGamingManager.showQuests(GP, "");
		// Closing the quest UI with a quest extra acts on that quest: q1, whose m2 the two extra
		// kills completed, is claimed, and q2 is accepted.
		closeUI(Activity.RESULT_OK, new Intent().putExtra("quest", Quests.find("q1")));
		SocialGamingManager.showQuests(GP, "");
		closeUI(Activity.RESULT_OK, new Intent().putExtra("quest", Quests.find("q2")));
		assertEquals(Arrays.asList("onSocialGamingUIClosed", "onQuestReceived", "onQuestClaimed", "onSocialGamingUIClosed",
				"onQuestReceived", "onQuestAccepted"), names());
		assertEquals(5, args("onQuestReceived")[11]);
		assertEquals("onQuestAccepted(gp, q2)", mEvents.get(5));
	}

	@Test
	public void questFailuresAreReportedAndADisposedModuleHearsNoCompletion() {
		Quests.define("q1", "Slay", "Slay one").addMilestone("m1", "kill", 1, null);
		login(GP);
		login("gp2");
		SocialGamingManager.acceptQuest(GP, "");
		SocialGamingManager.claimQuest(GP, "q1", "");
		assertEquals(Arrays.asList("onFailedToAcceptQuest(gp, )", "onFailedToClaimQuest(gp, q1, )"), mEvents);
		clear();
		SocialGamingManager.claimQuest(GP, "q1", "m1");
		SocialGamingManager.acceptQuest(GP, "nope");
		idle();
		GameService.setOffline(true);
		SocialGamingManager.loadQuests(GP);
		idle();
		assertEquals(Arrays.asList("onFailedToClaimQuest(gp, q1, m1)", "onFailedToAcceptQuest(gp, nope)", "onFailedToLoadQuests(gp)"), mEvents);
		GameService.setOffline(false);

		SocialGamingManager.dispose("gp2");
		SocialGamingManager.acceptQuest(GP, "q1");
		idle();
		clear();
		SocialGamingManager.sendQuestEvent(GP, "kill", 1);
		idle();
		assertEquals(Arrays.asList("onQuestReceived", "onQuestCompleted"), names());
		assertEquals("onQuestCompleted(gp, q1, m1)", mEvents.get(1));
	}

	@Test
	public void imagesFromAContentUriAndALocalUrlArriveAsPngAndFailuresAsNoData() throws Exception {
		final byte[] png = png(4, 3);
		Uri avatar = Uri.parse("content://avatars/me");
		shadowOf(mActivity.getApplicationContext().getContentResolver()).registerInputStream(avatar, new ByteArrayInputStream(png));
		shadowOf(mActivity.getApplicationContext().getContentResolver()).registerInputStreamSupplier(Uri.parse("content://avatars/none"), () -> {
			throw new SecurityException("no access");
		});
		// Port 0 lets the system choose a free port, read back below for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bob.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			SocialGamingManager.create(GP, BACKEND, new HashMap<String, String>());
			SocialGamingManager.requestImage(GP, "me", SocialGamingManager.ImageRequestType.PLAYER_AVATAR, avatar.toString());
			SocialGamingManager.requestImage(GP, "none", SocialGamingManager.ImageRequestType.QUEST_ICON, "content://avatars/none");
			SocialGamingManager.requestImage(GP, "bob", SocialGamingManager.ImageRequestType.PLAYER_AVATAR, host + "/bob.png");
			SocialGamingManager.requestImage(GP, "gone", SocialGamingManager.ImageRequestType.QUEST_BANNER, host + "/gone.png");
			for (int i = 0; i < 500 && mEvents.size() < 4; i++) {
				Thread.sleep(10);
				idle();
			}
		} finally {
			// Stops the server even if waiting fails.
			server.stop(0);
		}
		HashMap<String, String> images = new HashMap<String, String>();
		for (Object[] args : mArgs) {
			// Argument 5 holds the bytes; bytes 1 to 3 of a PNG file are the letters PNG of its
			// signature, so the string check shows PNG data arrived. Failures report -1 by -1 and
			// null.
			byte[] data = (byte[]) args[5];
			images.put((String) args[1], args[2] + " " + args[3] + "x" + args[4] + (data == null ? " null" : " " + new String(data, 1, 3)));
		}
		assertEquals("PLAYER_AVATAR 4x3 PNG", images.get("me"));
		assertEquals("PLAYER_AVATAR 4x3 PNG", images.get("bob"));
		assertEquals("QUEST_ICON -1x-1 null", images.get("none"));
		assertEquals("QUEST_BANNER -1x-1 null", images.get("gone"));
	}
}
