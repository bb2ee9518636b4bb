/*
 * Holds the server and peers that job tests share in room 1001, and closes them after each test.
 * start must run before peer, because peer reads the server's port. Every peer made through peer
 * is kept so tearDown can close it.
 */
package com.zalsabex.wanghuimeeting;

import java.util.ArrayList;

import org.junit.After;

import confstub.ConfServer;

/** Base of the job tests that run the app beside second clients in room 1001 of the stand-in server. */
public abstract class RoomTestBase {
	protected ConfServer server;
	/**
	 * Filled only through peer(); peers made directly with MeetingTestSupport.peer are not closed
	 * here.
	 */
	protected final ArrayList<MeetingTestSupport.Peer> peers = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		// Peers close before the server stops, so they disconnect while the server is still
		// running.
		for (MeetingTestSupport.Peer p : peers)
			p.close();
		// Null when the test failed before start, so there is nothing to stop.
		if (server != null)
			server.stop();
	}

	protected void start() throws Exception {
		server = MeetingTestSupport.startServer();
		MeetingTestSupport.startApp(server.getPort());
	}

	protected MeetingTestSupport.Peer peer(String account, String pwd) {
		// Every peer made here is logged in and already in room 1001.
		MeetingTestSupport.Peer p = MeetingTestSupport.peer(server.getPort(), account, pwd, 1001);
		peers.add(p);
		return p;
	}

	/** Starts the server, puts the peer account in room 1001 and enters it in the app as account. */
	protected MenuActivity enter(String account, String pwd, String peerAccount, String peerPwd) throws Exception {
		// The peer joins before the app enters, so the app finds the peer already in the room.
		start();
		peer(peerAccount, peerPwd);
		return MeetingTestSupport.enterRoom(account, pwd, 1001);
	}
}
