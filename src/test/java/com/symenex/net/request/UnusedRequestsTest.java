/*
 * Tests FriendInviteHandler and FriendGetCurrentLocationHandler against `server`. Each reports
 * through HTTPRequestCallback whether its request succeeded, and the requests carry the invited
 * phone or the friend's server id.
 */
package com.symenex.net.request;

import static org.junit.Assert.assertEquals;

import com.symenex.JobSupport;
import com.symenex.models.Friend;
import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class UnusedRequestsTest extends JobSupport {

	@Test
	public void inviteAndAskCurrentLocationReportTheAnswer() throws Exception {
		User.setPhone(PHONE);
		User.setPassword(loggedIn(PHONE));
		// Called after phone and password are set in User, which the requests then authenticate
		// with.
		HTTPClient.setClientBasicAuthCredentials();
		List<Boolean> results = new ArrayList<>();
		HTTPRequestCallback callback = (ok, handler) -> results.add(ok);
		server.friend(PHONE, "79005550000");
		new FriendInviteHandler(callback).invite(app(), new Friend("Anna", "79005550000"));
		waitFor(() -> results.size() == 1);
		Friend friend = new Friend("Zoe", FRIEND);
		server.register(FRIEND);
		// The location request names the friend by server id, so the local Friend is given that
		// id.
		friend.setId(server.account(FRIEND).id);
		new FriendGetCurrentLocationHandler(callback).send(app(), friend);
		waitFor(() -> results.size() == 2);
		// A wrong password makes the third request fail, which gives false.
		User.setPassword("000");
		new FriendGetCurrentLocationHandler(callback).send(app(), friend);
		waitFor(() -> results.size() == 3);
		// Results arrive in call order: invite, location ask, then the failed location ask.
		assertEquals(Arrays.asList(true, true, false), results);
		assertEquals(PHONE, server.last("friend/invite").phone);
		assertEquals("79005550000", new JSONObject(server.last("friend/invite").body).getString("phone"));
		assertEquals(server.account(FRIEND).id, new JSONObject(server.last("friend/askcurrentlocation").body).getLong("id"));
	}
}
