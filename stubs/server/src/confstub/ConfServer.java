// Stands in for the conference server the app talks to over TCP (not available here). Written from
// what com.net.nio and com.wh2007.conference send and read: framing, handshake 259, encrypted login,
// room list, join, attendee lists, relays, speaker/share/status changes and the forwarding of audio,
// video and screen-share data. Users and rooms come from a plain data file (Directory); events that
// only a server or PC admin starts come as operator commands (stdin lines or the public methods).
package confstub;

import com.base.include.WHRelayProtocol;
import com.base.include.WHUserIdentity;
import com.base.include.WHUserStatus;
import com.base.include.protobuffer.Attender;
import com.base.include.protobuffer.CSysCmdInfo;
import com.base.include.protobuffer.RoomAttr;
import com.base.include.protobuffer.UserInfo;
import com.base.include.wherror;
import com.base.include.whcommand.whcommand;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHGlobalFunc;
import com.base.util.WHMd5;
import com.base.util.WHRijndael;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfServer {
	/** Biggest payload sent in one frame, and the part size of a cmd 254 split (NetNioTcpMgr). */
	private static final int MAX_PAYLOAD = 65531, PART = 65521;
	private static final int SRV_ID = 1;

	/** A signed-in user: its command connection (type 0) and the secondary ones (1, 3, 5). */
	static final class Session {
		long id;
		String account, nick;
		Directory.User user;
		Conn conn0;
		Room room;
		Attender att;
		final Map<Integer, Conn> conns = new HashMap<>(); // type << 8 | index

		boolean admin() {
			return att != null && (att.getIdentity() & (WHUserIdentity.useridentity_SystemAdmin
					| WHUserIdentity.useridentity_Admin | WHUserIdentity.useridentity_TemporaryAdmin)) != 0;
		}
	}

	/** A room from the data file and who is in it. */
	static final class Room {
		final RoomAttr attr = new RoomAttr();
		String pwd, adminPwd;
		final Set<Integer> invites = new HashSet<>();
		final Map<Long, Session> members = new LinkedHashMap<>();
		long sharer;
		final Map<Long, Map<Long, Short>> video = new HashMap<>(); // video sid -> viewer -> its type-5 index (-1 before 3002)
		final Set<Long> scrViewers = new HashSet<>();
		final Map<Long, byte[]> keyframes = new HashMap<>(); // last key frame per sid, sent first to a new subscriber
	}

	private final int port;
	private final Directory dir;
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger seq = new AtomicInteger();
	private final List<Session> sessions = new ArrayList<>();
	private final Set<Conn> conns = new HashSet<>();
	private ServerSocket listener;
	private Thread acceptThread;
	private short nextPeer;
	private int nextGuest = 50000;

	public ConfServer(int port, File dataFile) throws IOException {
		this.port = port;
		this.dir = new Directory(dataFile);
	}

	/** Listens on 127.0.0.1 (port 0 picks a free one) and returns the bound port. */
	public int start() throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptThread = new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(listener.accept());
					synchronized (this) {
						conns.add(c);
					}
					c.start();
				}
			} catch (IOException e) {
				// listener closed by stop()
			}
		}, "confstub-accept");
		acceptThread.start();
		return getPort();
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void stop() throws IOException {
		listener.close();
		List<Conn> all;
		synchronized (this) {
			all = new ArrayList<>(conns);
		}
		for (Conn c : all)
			c.close();
	}

	// ---------------------------------------------------------------- connections and framing

	final class Conn implements Runnable {
		final Socket sock;
		final LinkedBlockingQueue<byte[]> outq = new LinkedBlockingQueue<>();
		short peer;
		int type = -1, index;
		long key;
		Session ses;
		ByteArrayOutputStream part; // cmd 254 parts; the client's seq is always 0, so they are joined per connection
		int partCmd, partNext;

		Conn(Socket s) {
			sock = s;
		}

		void start() {
			Thread r = new Thread(this, "confstub-conn");
			r.setDaemon(true);
			r.start();
			Thread w = new Thread(() -> {
				try {
					OutputStream o = sock.getOutputStream();
					for (byte[] f; (f = outq.take()).length > 0;)
						o.write(f);
				} catch (Exception e) {
					// socket gone
				}
				close();
			}, "confstub-send");
			w.setDaemon(true);
			w.start();
		}

		@Override
		public void run() {
			try {
				sock.setSoTimeout(30000); // the client sends 260 after 5 s of quiet
				sock.setTcpNoDelay(true);
				DataInputStream in = new DataInputStream(sock.getInputStream());
				byte[] head = new byte[2];
				while (true) {
					in.readFully(head);
					int len = MSProtoBuffer.readShort(head, 0) & 0xFFFF;
					if (len < 2)
						break;
					byte[] b = new byte[len];
					in.readFully(b);
					received(this, MSProtoBuffer.readShort(b, 0), Arrays.copyOfRange(b, 2, len));
				}
			} catch (IOException e) {
				// closed or silent too long
			}
			close();
			closed(this);
		}

		/** Queues cmd with its payload, split into cmd 254 parts when it is too big for a frame. */
		void send(int cmd, byte[] p) {
			if (cmd >= 3000 && outq.size() > 100)
				return; // a receiver this far behind loses media rather than stalling the sender
			if (p.length <= MAX_PAYLOAD) {
				outq.add(frame(cmd, p, 0, p.length));
				return;
			}
			int n = (p.length + PART - 1) / PART;
			if (n > 127)
				return; // the client reads the part count as a signed byte
			int s = seq.incrementAndGet();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (int i = 0; i < n; i++) {
				int off = i * PART, len = Math.min(PART, p.length - off), idx = i;
				byte[] h = pack(w -> {
					w.writeInt(s);
					w.writeShort((short) cmd);
					w.writeByte((byte) n);
					w.writeByte((byte) idx);
				});
				byte[] body = Arrays.copyOf(h, h.length + len);
				System.arraycopy(p, off, body, h.length, len);
				all.writeBytes(frame(whcommand.cmd_Subdatapkg, body, 0, body.length));
			}
			outq.add(all.toByteArray());
		}

		void close() {
			try {
				sock.close();
			} catch (IOException e) {
				// already closed
			}
			outq.add(new byte[0]);
		}
	}

	private static byte[] frame(int cmd, byte[] p, int off, int len) {
		byte[] f = new byte[4 + len];
		MSProtoBuffer.writeShort(f, 0, (short) (len + 2));
		MSProtoBuffer.writeShort(f, 2, (short) cmd);
		System.arraycopy(p, off, f, 4, len);
		return f;
	}

	interface Body {
		void to(MSProtoBuffer w);
	}

	/** Serializes with the project's MSProtoBuffer into a buffer that grows until the body fits. */
	static byte[] pack(Body b) {
		for (int n = 8192;; n *= 4) {
			byte[] buf = new byte[n];
			MSProtoBuffer w = new MSProtoBuffer(buf, n, false);
			try {
				b.to(w);
			} catch (IndexOutOfBoundsException e) {
				continue;
			}
			// writeString swallows its own overflow, so a buffer filled past half is tried larger
			if (w.getUnusedSize() >= n / 2)
				return Arrays.copyOf(buf, w.tell());
		}
	}

	private static String md5(String s) {
		return new WHMd5().getMD5ofBytes(s.getBytes(), s.length());
	}

	private static long sid(long id, int type) {
		return WHGlobalFunc.setSessionID(id, (byte) type, (byte) 0);
	}

	private void received(Conn c, short cmd, byte[] p) {
		switch (cmd) {
		case whcommand.cmd_ConnectReq: {
			MSProtoBuffer r = new MSProtoBuffer(p, p.length, true);
			r.readShort();
			int type = r.readByte() & 0xFF;
			short index = r.readShort();
			synchronized (this) {
				c.type = type;
				c.index = index;
				c.key = random.nextLong();
				c.peer = newPeer();
			}
			c.send(whcommand.cmd_ConnectRsp, pack(w -> {
				w.writeShort(c.peer);
				w.writeLong(c.key);
			}));
			break;
		}
		case whcommand.cmd_KeepliveReq:
			c.send(whcommand.cmd_KeepliveRsp, new byte[0]);
			break;
		case whcommand.cmd_KeepliveRsp:
		case whcommand.cmd_GenOnsend:
			break;
		case whcommand.cmd_InnerTestReq:
			c.send(whcommand.cmd_InnerTestRsp, p);
			break;
		case whcommand.cmd_Subdatapkg: {
			MSProtoBuffer r = new MSProtoBuffer(p, p.length, true);
			r.readInt();
			short real = r.readShort();
			int count = r.readByte() & 0xFF, idx = r.readByte() & 0xFF;
			if (idx == 0) {
				c.part = new ByteArrayOutputStream();
				c.partCmd = real;
				c.partNext = 0;
			}
			if (c.part == null || idx != c.partNext || real != c.partCmd) {
				c.part = null;
				break;
			}
			c.part.write(p, r.tell(), p.length - r.tell());
			c.partNext++;
			if (c.partNext == count) {
				byte[] whole = c.part.toByteArray();
				c.part = null;
				handle(c, real, whole);
			}
			break;
		}
		default:
			if (c.type >= 0)
				handle(c, cmd, p);
		}
	}

	private short newPeer() {
		Set<Short> used = new HashSet<>();
		for (Conn o : conns)
			used.add(o.peer);
		do {
			nextPeer = (short) (nextPeer == Short.MAX_VALUE ? 1 : nextPeer + 1);
		} while (used.contains(nextPeer));
		return nextPeer;
	}

	private synchronized void closed(Conn c) {
		conns.remove(c);
		Session s = c.ses;
		if (s == null)
			return;
		if (s.conn0 != c) {
			s.conns.values().remove(c);
			return;
		}
		leave(s);
		sessions.remove(s);
		for (Conn o : s.conns.values())
			o.close();
		log("logout " + s.account + " id=" + s.id);
	}

	// ---------------------------------------------------------------- commands from clients

	private synchronized void handle(Conn c, short cmd, byte[] p) {
		MSProtoBuffer r = new MSProtoBuffer(p, p.length, true);
		try {
			if (c.ses == null) {
				if (cmd == whcommand.cmd_AuthReq || cmd == whcommand.cmd_AuthReq2 || cmd == whcommand.cmd_AuthReq4)
					auth(c, cmd, r);
				return;
			}
			Session s = c.ses;
			Room room = s.room != null && s.room.members.get(s.id) == s ? s.room : null;
			switch (cmd) {
			case whcommand.cmd_GetRoomListReq:
				c.send(whcommand.cmd_GetRoomListRsp, pack(w -> {
					w.writeShort((short) 0);
					w.writeInt(dir.rooms.size());
					for (Room rm : dir.rooms.values())
						w.writeClass(listAttr(rm));
				}));
				return;
			case whcommand.cmd_JoinConfroomReq:
				join(c, r);
				return;
			case whcommand.cmd_CancelWaitingReq: {
				int roomId = r.readInt();
				r.readLong();
				long unique = r.readLong();
				c.send(whcommand.cmd_CancelWaitingRsp, pack(w -> {
					w.writeInt(roomId);
					w.writeLong(s.id);
					w.writeLong(unique);
				}));
				return;
			}
			case whcommand.cmd_GetSrvTimeReq:
				c.send(whcommand.cmd_GetSrvTimeRsp, pack(w -> w.writeLong(System.currentTimeMillis())));
				return;
			case whcommand.cmd_UpdateUserInfoReq2:
				updateUserInfo(s, room, r);
				return;
			default:
				if (room != null)
					inRoom(c, s, room, cmd, p, r);
			}
		} catch (RuntimeException e) {
			log("bad cmd " + cmd + " from conn type " + c.type + ": " + e);
		}
	}

	private void auth(Conn c, short cmd, MSProtoBuffer r) {
		byte[] enc = new byte[r.readInt()];
		r.readBytes(enc, enc.length);
		byte[] plain = null;
		try {
			plain = WHRijndael.padDecrypt(md5(Long.toUnsignedString(c.key)).getBytes(), enc, 16);
		} catch (Exception e) {
			// wrong key or damaged data
		}
		if (plain == null) {
			authRsp(c, wherror.errDataexception, null, -1);
			return;
		}
		MSProtoBuffer q = new MSProtoBuffer(plain, plain.length, true);
		if (cmd == whcommand.cmd_AuthReq2) {
			short peer0 = q.readShort();
			long id = q.readLong();
			for (Session s : sessions) {
				if (s.id == id && s.conn0.peer == peer0) {
					Conn old = s.conns.put(c.type << 8 | c.index, c);
					if (old != null && old != c)
						old.close();
					c.ses = s;
					authRsp(c, (short) 0, s, -1);
					return;
				}
			}
			authRsp(c, wherror.errNotfind, null, -1);
			return;
		}
		if (c.type != 0)
			return;
		Session s = new Session();
		int roomId = -1;
		if (cmd == whcommand.cmd_AuthReq) {
			String account = q.readString(false), pwd = q.readString(false);
			Directory.User u = dir.users.get(account);
			short err = u == null || u.status == 2 ? wherror.errNotfind
					: u.status == 3 ? wherror.errAccountIsDisabled
					: !md5(u.password).equalsIgnoreCase(pwd) ? wherror.errFailed : 0;
			if (err != 0) {
				authRsp(c, err, null, -1);
				return;
			}
			s.user = u;
			s.id = u.id;
			s.account = u.account;
			s.nick = u.nick;
		} else {
			int code = q.readInt();
			long prev = q.readLong();
			String nick = q.readString(false);
			for (Room rm : dir.rooms.values())
				if (rm.invites.contains(code))
					roomId = rm.attr.getRoomId();
			if (roomId == -1) {
				authRsp(c, wherror.errRoomNotFound, null, -1);
				return;
			}
			s.id = prev != 0 && !idInUse(prev) ? prev : guestId();
			s.account = s.nick = nick;
		}
		s.conn0 = c;
		c.ses = s;
		sessions.add(s);
		log("login " + s.account + " id=" + s.id);
		authRsp(c, (short) 0, s, roomId);
	}

	private boolean idInUse(long id) {
		for (Directory.User u : dir.users.values())
			if (u.id == id)
				return true;
		for (Session s : sessions)
			if (s.id == id)
				return true;
		return false;
	}

	private long guestId() {
		do {
			nextGuest = nextGuest >= 65535 ? 50001 : nextGuest + 1;
		} while (idInUse(nextGuest));
		return nextGuest;
	}

	private void authRsp(Conn c, short result, Session s, int roomId) {
		c.send(whcommand.cmd_AuthRsp, pack(w -> {
			w.writeShort(result);
			if (s != null) {
				w.writeLong(s.id);
				if (c.type == 0)
					w.writeString(s.nick, false);
				if (roomId != -1)
					w.writeInt(roomId);
			}
		}));
	}

	private void join(Conn c, MSProtoBuffer r) {
		Session s = c.ses;
		int roomId = r.readInt();
		String pwd = r.readString(false);
		r.readLong();
		r.readString(false);
		r.readString(false);
		long unique = r.readLong();
		Room room = dir.rooms.get(roomId);
		if (c.type != 0) {
			boolean in = room != null && s.room == room && room.members.get(s.id) == s;
			c.send(whcommand.cmd_JoinConfroomRsp, joinRsp(roomId, in ? 0 : wherror.errNotfind, s, null));
			return;
		}
		Attender a = new Attender();
		r.readClass(a);
		boolean member = room != null && room.members.containsKey(s.id);
		int max = room == null ? 0 : room.attr.getRoomMaxAttenders();
		short res = room == null ? wherror.errRoomNotFound
				: !room.pwd.isEmpty() && !md5(room.pwd).equalsIgnoreCase(pwd) ? wherror.errRoompwderror
				: room.attr.getRoomIslocked() != 0 && !(s.user != null && s.user.admin) ? wherror.errRoomlocked
				: max > 0 && !member && room.members.size() >= max ? wherror.errReachmaxsize : 0;
		if (res != 0) {
			c.send(whcommand.cmd_JoinConfroomRsp, joinRsp(roomId, res, s, null));
			return;
		}
		if (s.room != room)
			leave(s);
		Session old = room.members.remove(s.id);
		if (old != null && old != s)
			old.room = null;
		a.setId(s.id);
		a.setUniqueid(unique);
		a.setUsername(s.account);
		a.setFriendname(s.nick);
		a.setSrvid(SRV_ID);
		a.setStatus(a.getStatus() & ~(WHUserStatus.userstatus_Speaker | WHUserStatus.userstatus_Waitforspeaker
				| WHUserStatus.userstatus_Scrsharer));
		a.setIdentity(s.user != null && s.user.admin ? WHUserIdentity.useridentity_SystemAdmin : 0);
		s.att = a;
		s.room = room;
		c.send(whcommand.cmd_JoinConfroomRsp, joinRsp(roomId, (short) 0, s, room.attr));
		c.send(whcommand.cmd_AddAttenderRsp, attRsp(room, a));
		for (Session m : room.members.values())
			c.send(whcommand.cmd_AddAttenderRsp, attRsp(room, m.att));
		for (Session m : room.members.values())
			if (m.att.getStatusbit(WHUserStatus.userstatus_Speaker))
				c.send(whcommand.cmd_ApplyAudioRsp, sessionRsp(room, m.id, sid(m.id, 0), (short) 0));
		if (room.sharer != 0)
			c.send(whcommand.cmd_ApplyScrshareRsp, sessionRsp(room, room.sharer, sid(room.sharer, 3), (short) 0));
		toRoom(room, null, whcommand.cmd_AddAttenderRsp, attRsp(room, a));
		room.members.put(s.id, s);
		log("join " + s.account + " id=" + s.id + " room=" + roomId);
	}

	private static byte[] joinRsp(int roomId, short res, Session s, RoomAttr attr) {
		return pack(w -> {
			w.writeInt(roomId);
			w.writeShort(res);
			w.writeLong(s.id);
			w.writeString(s.nick, false);
			if (attr != null)
				w.writeClass(attr);
		});
	}

	private static byte[] attRsp(Room room, Attender a) {
		return pack(w -> {
			w.writeInt(room.attr.getRoomId());
			w.writeClass(a);
		});
	}

	/** The [roomId, opId, sid, result] layout of 316, 319, 322, 337 and 340. */
	private static byte[] sessionRsp(Room room, long op, long sid, short res) {
		return pack(w -> {
			w.writeInt(room.attr.getRoomId());
			w.writeLong(op);
			w.writeLong(sid);
			w.writeShort(res);
		});
	}

	/** The room as the list shows it: "1" for a password room, and the people now in it. */
	private static RoomAttr listAttr(Room rm) {
		RoomAttr a = new RoomAttr();
		RoomAttr m = rm.attr;
		a.setRoomId(m.getRoomId());
		a.setURoomName(m.getURoomName());
		a.setRoomType(m.getRoomType());
		a.setRoomIslocked(m.getRoomIslocked());
		a.setRoomPwd(m.getRoomPwd());
		a.setRoomMaxAttenders(m.getRoomMaxAttenders());
		// MeetingRoomAdapter shows this field as "<n>/<max attenders>", red when above zero
		a.setRoomMaxSpeakers(rm.members.size());
		a.setRoomEndTime(m.getRoomEndTime());
		return a;
	}

	private void toRoom(Room room, Session except, int cmd, byte[] p) {
		for (Session m : room.members.values())
			if (m != except)
				m.conn0.send(cmd, p);
	}

	private void leave(Session s) {
		Room room = s.room;
		s.room = null;
		if (room == null || room.members.get(s.id) != s)
			return;
		room.members.remove(s.id);
		if (room.sharer == s.id)
			stopShare(room, s.id);
		room.scrViewers.remove(s.id);
		for (Long v : new ArrayList<>(room.video.keySet())) {
			if (WHGlobalFunc.getID(v) == s.id) {
				room.video.remove(v);
				room.keyframes.remove(v);
			} else {
				dropViewer(room, v, s.id);
			}
		}
		toRoom(room, null, whcommand.cmd_LeaveConfroomRsp, pack(w -> {
			w.writeInt(room.attr.getRoomId());
			w.writeLong(s.id);
			w.writeShort((short) 0);
		}));
		log("leave " + s.account + " id=" + s.id + " room=" + room.attr.getRoomId());
	}

	private void stopShare(Room room, long op) {
		long sid = sid(room.sharer, 3);
		Session sh = room.members.get(room.sharer);
		if (sh != null)
			sh.att.resetStatusbit(WHUserStatus.userstatus_Scrsharer);
		room.sharer = 0;
		room.scrViewers.clear();
		room.keyframes.remove(sid);
		toRoom(room, null, whcommand.cmd_CancelScrshareRsp, sessionRsp(room, op, sid, (short) 0));
	}

	/** Removes a viewer of a video; the owner is told to stop sending when nobody watches. */
	private void dropViewer(Room room, long sid, long viewer) {
		Map<Long, Short> vs = room.video.get(sid);
		if (vs == null || vs.remove(viewer) == null || !vs.isEmpty())
			return;
		room.video.remove(sid);
		room.keyframes.remove(sid);
		long owner = WHGlobalFunc.getID(sid);
		Session o = room.members.get(owner);
		if (o != null)
			o.conn0.send(whcommand.cmd_ReleaseVideoRsp, releaseRsp(room, owner, sid));
	}

	private static byte[] releaseRsp(Room room, long id, long sid) {
		return pack(w -> {
			w.writeInt(room.attr.getRoomId());
			w.writeLong(id);
			w.writeLong(sid);
		});
	}

	private Conn conn(Session s, int type, int index) {
		return s.conns.get(type << 8 | index);
	}

	private void inRoom(Conn c, Session s, Room room, short cmd, byte[] p, MSProtoBuffer r) {
		r.readInt(); // roomId
		switch (cmd) {
		case whcommand.cmd_LeaveConfroomReq:
			leave(s);
			break;
		case whcommand.cmd_RelayCommandReq: {
			r.readShort();
			r.readLong();
			r.readBool();
			int n = r.readInt();
			Set<Long> to = new HashSet<>();
			for (int i = 0; i < n; i++)
				to.add(r.readLong());
			for (Session m : room.members.values())
				if (n == 0 ? m != s : to.contains(m.id))
					m.conn0.send(whcommand.cmd_RelayCommandRsp, p);
			break;
		}
		case whcommand.cmd_ApplyAudioReq: {
			long op = r.readLong(), sid = r.readLong();
			Session t = room.members.get(WHGlobalFunc.getID(sid));
			if (t == null)
				break;
			Session o = room.members.get(op);
			int speakers = 0;
			for (Session m : room.members.values())
				if (m.att.getStatusbit(WHUserStatus.userstatus_Speaker))
					speakers++;
			int max = room.attr.getRoomMaxSpeakers();
			boolean grant = (room.attr.getRoomType() == 0 || o != null && o.admin())
					&& (max <= 0 || speakers < max || t.att.getStatusbit(WHUserStatus.userstatus_Speaker));
			if (grant) {
				t.att.resetStatusbit(WHUserStatus.userstatus_Waitforspeaker);
				t.att.setStatusbit(WHUserStatus.userstatus_Speaker);
			} else {
				t.att.setStatusbit(WHUserStatus.userstatus_Waitforspeaker);
			}
			toRoom(room, null, whcommand.cmd_ApplyAudioRsp, sessionRsp(room, op, sid, grant ? 0 : wherror.errWaiting));
			break;
		}
		case whcommand.cmd_CancelAudioReq: {
			long op = r.readLong(), sid = r.readLong();
			Session t = room.members.get(WHGlobalFunc.getID(sid));
			if (t == null || t != s && !s.admin()) {
				c.send(whcommand.cmd_CancelAudioRsp, sessionRsp(room, op, sid, wherror.errFailed));
				break;
			}
			t.att.resetStatusbit(WHUserStatus.userstatus_Speaker | WHUserStatus.userstatus_Waitforspeaker);
			toRoom(room, null, whcommand.cmd_CancelAudioRsp, sessionRsp(room, op, sid, (short) 0));
			break;
		}
		case whcommand.cmd_QueryVideoReq: {
			long op = r.readLong(), sid = r.readLong();
			Session o = room.members.get(WHGlobalFunc.getID(sid));
			if (o != null && o != s)
				room.video.computeIfAbsent(sid, k -> new HashMap<>()).putIfAbsent(s.id, (short) -1);
			byte[] rsp = sessionRsp(room, op, sid, o == null ? wherror.errNotfind : 0);
			s.conn0.send(whcommand.cmd_QueryVideoRsp, rsp);
			if (o != null && o != s)
				o.conn0.send(whcommand.cmd_QueryVideoRsp, rsp);
			break;
		}
		case whcommand.cmd_ReleaseVideoReq: {
			r.readLong();
			long sid = r.readLong();
			s.conn0.send(whcommand.cmd_ReleaseVideoRsp, releaseRsp(room, s.id, sid));
			dropViewer(room, sid, s.id);
			break;
		}
		case whcommand.cmd_GetVSessiondata: {
			long sid = r.readLong();
			r.readLong();
			short idx = r.readShort();
			if (!room.members.containsKey(WHGlobalFunc.getID(sid)))
				break;
			room.video.computeIfAbsent(sid, k -> new HashMap<>()).put(s.id, idx);
			Conn to = conn(s, 5, idx);
			if (to != null && room.keyframes.containsKey(sid))
				to.send(whcommand.cmd_Videodata, room.keyframes.get(sid));
			break;
		}
		case whcommand.cmd_Audiodata:
			for (Session m : room.members.values()) {
				Conn to = conn(m, 1, 0);
				if (m != s && to != null)
					to.send(cmd, p);
			}
			break;
		case whcommand.cmd_Videodata: {
			long sid = r.readLong();
			keepKeyframe(room, sid, p);
			Map<Long, Short> vs = room.video.get(sid);
			if (vs == null)
				break;
			for (Map.Entry<Long, Short> e : vs.entrySet()) {
				Session v = room.members.get(e.getKey());
				Conn to = v == null || e.getValue() < 0 ? null : conn(v, 5, e.getValue());
				if (to != null)
					to.send(cmd, p);
			}
			break;
		}
		case whcommand.cmd_ApplyScrshareReq: {
			long op = r.readLong(), sid = r.readLong();
			long id = WHGlobalFunc.getID(sid);
			Session t = room.members.get(id);
			if (t == null || room.sharer != 0 && room.sharer != id) {
				c.send(whcommand.cmd_ApplyScrshareRsp, sessionRsp(room, op, sid, wherror.errFailed));
				break;
			}
			room.sharer = id;
			t.att.setStatusbit(WHUserStatus.userstatus_Scrsharer);
			toRoom(room, null, whcommand.cmd_ApplyScrshareRsp, sessionRsp(room, op, sid, (short) 0));
			break;
		}
		case whcommand.cmd_CancelScrshareReq: {
			long op = r.readLong(), sid = r.readLong();
			long id = WHGlobalFunc.getID(sid);
			if (room.sharer == 0 || room.sharer != id || id != s.id && !s.admin())
				c.send(whcommand.cmd_CancelScrshareRsp, sessionRsp(room, op, sid, wherror.errNotfind));
			else
				stopShare(room, op);
			break;
		}
		case whcommand.cmd_GetScrsessionData: {
			long sid = r.readLong();
			if (room.sharer == 0 || sid != sid(room.sharer, 3))
				break;
			room.scrViewers.add(s.id);
			Conn to = conn(s, 3, 0);
			if (to != null && room.keyframes.containsKey(sid))
				to.send(whcommand.cmd_ScrsessionData, room.keyframes.get(sid));
			break;
		}
		case whcommand.cmd_ScrsessionData: {
			long sid = r.readLong();
			if (room.sharer != s.id)
				break;
			keepKeyframe(room, sid, p);
			for (Long v : room.scrViewers) {
				Session m = room.members.get(v);
				Conn to = m == null || m == s ? null : conn(m, 3, 0);
				if (to != null)
					to.send(cmd, p);
			}
			break;
		}
		case whcommand.cmd_GeneralCmdReq: {
			short inner = r.readShort();
			r.readLong();
			if (inner != whcommand.cmd_UpdateUserstatusReq || r.readInt() < 8)
				break;
			int bit = r.readInt(), value = r.readInt();
			if (bit == WHUserStatus.userstatus_Videonum)
				s.att.setVmask(value);
			else if (value == 0)
				s.att.resetStatusbit(bit);
			else
				s.att.setStatusbit(bit);
			toRoom(room, null, whcommand.cmd_GeneralCmdRsp, pack(w -> {
				w.writeInt(room.attr.getRoomId());
				w.writeShort(whcommand.cmd_UpdateUserstatusRsp);
				w.writeLong(s.id);
				w.writeInt(8);
				w.writeInt(bit);
				w.writeInt(value);
			}));
			break;
		}
		case whcommand.cmd_ApplyTempAdminReq: {
			r.readLong();
			String pwd = r.readString(false);
			boolean ok = !room.adminPwd.isEmpty() && md5(room.adminPwd).equalsIgnoreCase(pwd);
			if (ok)
				s.att.setIdentitybit(WHUserIdentity.useridentity_TemporaryAdmin);
			c.send(whcommand.cmd_ApplyTempAdminRsp, pack(w -> {
				w.writeInt(room.attr.getRoomId());
				w.writeLong(s.id);
				w.writeShort(ok ? 0 : wherror.errRoompwderror);
			}));
			if (ok)
				toRoom(room, s, whcommand.cmd_GrantTempAdminRsp, tempAdminRsp(room, s.id, s.id, true));
			break;
		}
		default:
			break;
		}
	}

	private static void keepKeyframe(Room room, long sid, byte[] p) {
		if (p.length > 13 && p[13] == 1) // roomId, sid, data type, then the key-frame flag
			room.keyframes.put(sid, p);
	}

	private static byte[] tempAdminRsp(Room room, long op, long dst, boolean grant) {
		return pack(w -> {
			w.writeInt(room.attr.getRoomId());
			w.writeLong(op);
			w.writeLong(dst);
			w.writeShort((short) 0);
			w.writeBool(grant);
		});
	}

	/** 368: a new nickname is shown to the room with 363; a password is kept but never sent on. */
	private void updateUserInfo(Session s, Room room, MSProtoBuffer r) {
		r.readLong();
		UserInfo in = new UserInfo();
		r.readClass(in);
		if (WHGlobalFunc.setID(in.getBusiId(), in.getUserId()) != s.id)
			return;
		if (!in.isnull(UserInfo.MV_USERPWD) && s.user != null)
			s.user.password = in.getUserPwd();
		if (in.isnull(UserInfo.MV_USERFRIENDNAME))
			return;
		s.nick = in.getUserFriendName();
		if (s.user != null)
			s.user.nick = s.nick;
		if (s.att != null)
			s.att.setFriendname(s.nick);
		if (room == null)
			return;
		UserInfo out = userInfo(s.id);
		out.setUserFriendName(s.nick);
		toRoom(room, null, whcommand.cmd_UpdateUserInfoRsp, userInfoRsp(room.attr.getRoomId(), out));
	}

	private static UserInfo userInfo(long id) {
		UserInfo u = new UserInfo();
		u.setBusiId(WHGlobalFunc.getHighID(id));
		u.setUserId(WHGlobalFunc.getLowID(id));
		return u;
	}

	private static byte[] userInfoRsp(int roomId, UserInfo u) {
		return pack(w -> {
			w.writeInt(roomId);
			w.writeClass(u);
		});
	}

	// ---------------------------------------------------------------- operator commands

	private Room room(int roomId) {
		Room r = dir.rooms.get(roomId);
		if (r == null)
			throw new IllegalArgumentException("no room " + roomId);
		return r;
	}

	private Session member(Room room, long id) {
		Session s = room.members.get(id);
		if (s == null)
			throw new IllegalArgumentException("user " + id + " is not in room " + room.attr.getRoomId());
		return s;
	}

	private void roomAttrChanged(Room room) {
		toRoom(room, null, whcommand.cmd_UpdateRoomAttrRsp, pack(w -> {
			w.writeInt(room.attr.getRoomId());
			w.writeInt(3);
			w.writeLong(0);
			w.writeClass(room.attr);
		}));
	}

	/** Locks or unlocks a room (359); a locked room turns away new joiners with -5472. */
	public synchronized void lockRoom(int roomId, boolean locked) {
		Room room = room(roomId);
		room.attr.setRoomIslocked(locked ? 1 : 0);
		roomAttrChanged(room);
	}

	/** Changes who may view video and chat (359): 0 admins, 1 speakers, 2 admins or speakers, 3 anyone. */
	public synchronized void setPrivileges(int roomId, int videoPrivs, int textPrivs) {
		Room room = room(roomId);
		room.attr.setVideoPrivs(videoPrivs);
		room.attr.setTextPrivs(textPrivs);
		roomAttrChanged(room);
	}

	/** Changes the meeting mode (359): 0 free talk, 1 centrally managed. */
	public synchronized void setRoomType(int roomId, int type) {
		Room room = room(roomId);
		room.attr.setRoomType(type);
		roomAttrChanged(room);
	}

	/** Caps the capture size (359): the width goes in the high 16 bits, the height in the low ones. */
	public synchronized void setVideoQuality(int roomId, int width, int height) {
		Room room = room(roomId);
		room.attr.setVideoQuality(width << 16 | height);
		roomAttrChanged(room);
	}

	/** Renames a room (359). */
	public synchronized void renameRoom(int roomId, String name) {
		Room room = room(roomId);
		room.attr.setURoomName(name);
		roomAttrChanged(room);
	}

	/** Whether viewer is sent a video of owner now (he queried it and has not released it). */
	public synchronized boolean watches(int roomId, long viewer, long owner) {
		for (Map.Entry<Long, Map<Long, Short>> e : room(roomId).video.entrySet())
			if (WHGlobalFunc.getID(e.getKey()) == owner && e.getValue().containsKey(viewer))
				return true;
		return false;
	}

	/** Deletes a room (375 with -5428 to its members). */
	public synchronized void deleteRoom(int roomId) {
		Room room = room(roomId);
		toRoom(room, null, whcommand.cmd_DelRoomRsp2, pack(w -> {
			w.writeInt(roomId);
			w.writeShort(wherror.errRoomHasBeenDeleted);
		}));
		for (Session m : room.members.values())
			m.room = null;
		dir.rooms.remove(roomId);
	}

	/** Grants or takes back temporary admin rights (357). */
	public synchronized void grantTempAdmin(int roomId, long userId, boolean grant) {
		Room room = room(roomId);
		Session s = member(room, userId);
		if (grant)
			s.att.setIdentitybit(WHUserIdentity.useridentity_TemporaryAdmin);
		else
			s.att.resetIdentitybit(WHUserIdentity.useridentity_TemporaryAdmin);
		toRoom(room, null, whcommand.cmd_GrantTempAdminRsp, tempAdminRsp(room, 0, userId, grant));
	}

	/** Makes a user room admin (operType 1) or takes it back (2), with 361. */
	public synchronized void setRoomAdmin(int roomId, long userId, int operType) {
		Room room = room(roomId);
		Session s = member(room, userId);
		if (operType == 1)
			s.att.setIdentitybit(WHUserIdentity.useridentity_Admin);
		else
			s.att.resetIdentitybit(WHUserIdentity.useridentity_Admin);
		toRoom(room, null, whcommand.cmd_UpdateRoomAdminRsp, pack(w -> {
			w.writeInt(roomId);
			w.writeInt(operType);
			w.writeLong(userId);
		}));
	}

	private void relayFromServer(Room room, short proto, Session to, byte[] payload) {
		byte[] p = pack(w -> {
			w.writeInt(room.attr.getRoomId());
			w.writeShort(proto);
			w.writeLong(0);
			w.writeBool(true);
			w.writeInt(to == null ? 0 : 1);
			if (to != null)
				w.writeLong(to.id);
			w.writeBytes(payload, payload.length);
		});
		if (to == null)
			toRoom(room, null, whcommand.cmd_RelayCommandRsp, p);
		else
			to.conn0.send(whcommand.cmd_RelayCommandRsp, p);
	}

	/** Kicks a user out of a room (relay -527 to that user). */
	public synchronized void kick(int roomId, long userId) {
		Room room = room(roomId);
		relayFromServer(room, WHRelayProtocol.relayproto_KickoutCmd, member(room, userId), pack(w -> w.writeLong(userId)));
	}

	/** Closes the meeting (relay -507 to everyone in the room). */
	public synchronized void closeMeeting(int roomId) {
		relayFromServer(room(roomId), WHRelayProtocol.relayproto_CloseConference, null, new byte[0]);
	}

	/** Sends a system command (379), e.g. "type=kick;info=..." or "type=msg;info=...", to one user or, with 0, to all. */
	public synchronized void sysCmd(int roomId, long userId, String cmdInfo) {
		Room room = room(roomId);
		CSysCmdInfo info = new CSysCmdInfo();
		info.SetDstBusiId(WHGlobalFunc.getHighID(userId));
		info.SetDstUserId(WHGlobalFunc.getLowID(userId));
		info.SetCmdInfo(cmdInfo);
		info.SetCreateTime(System.currentTimeMillis() / 1000);
		byte[] p = pack(w -> {
			w.writeInt(roomId);
			w.writeClass(info);
		});
		if (userId == 0)
			toRoom(room, null, whcommand.cmd_SycCmdInfoRsp, p);
		else
			member(room, userId).conn0.send(whcommand.cmd_SycCmdInfoRsp, p);
	}

	/** Account changes (363 to the user's sessions): status 3 disabled, 2 deleted; both refuse later logins. */
	public synchronized void setAccountStatus(String account, int status) {
		Directory.User u = user(account);
		u.status = status;
		UserInfo info = userInfo(u.id);
		info.setUserStatus(status);
		toUser(u, info);
	}

	/** Changes a password; the user's app is told (363 with a password field) and signs out. */
	public synchronized void changePassword(String account, String password) {
		Directory.User u = user(account);
		u.password = password;
		UserInfo info = userInfo(u.id);
		info.setUserPwd("");
		toUser(u, info);
	}

	private Directory.User user(String account) {
		Directory.User u = dir.users.get(account);
		if (u == null)
			throw new IllegalArgumentException("no account " + account);
		return u;
	}

	private void toUser(Directory.User u, UserInfo info) {
		for (Session s : sessions)
			if (s.user == u)
				s.conn0.send(whcommand.cmd_UpdateUserInfoRsp,
						userInfoRsp(s.room == null ? -1 : s.room.attr.getRoomId(), info));
	}

	/** Runs one operator line; returns "ok" or what went wrong. */
	public String command(String line) {
		String[] a = line.trim().split("\\s+", 4);
		try {
			switch (a[0]) {
			case "lock":
				lockRoom(Integer.parseInt(a[1]), !"0".equals(a[2]));
				break;
			case "privs":
				setPrivileges(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
				break;
			case "delroom":
				deleteRoom(Integer.parseInt(a[1]));
				break;
			case "tempadmin":
				grantTempAdmin(Integer.parseInt(a[1]), Long.parseLong(a[2]), !"0".equals(a[3]));
				break;
			case "admin":
				setRoomAdmin(Integer.parseInt(a[1]), Long.parseLong(a[2]), Integer.parseInt(a[3]));
				break;
			case "kick":
				kick(Integer.parseInt(a[1]), Long.parseLong(a[2]));
				break;
			case "close":
				closeMeeting(Integer.parseInt(a[1]));
				break;
			case "syscmd":
				sysCmd(Integer.parseInt(a[1]), Long.parseLong(a[2]), a[3]);
				break;
			case "disable":
				setAccountStatus(a[1], 3);
				break;
			case "delete":
				setAccountStatus(a[1], 2);
				break;
			case "passwd":
				changePassword(a[1], a[2]);
				break;
			default:
				return "commands: lock <room> <0|1>, privs <room> <video> <text>, delroom <room>,"
						+ " tempadmin <room> <user id> <0|1>, admin <room> <user id> <1|2>, kick <room> <user id>,"
						+ " close <room>, syscmd <room> <user id|0> <text>, disable <account>, delete <account>,"
						+ " passwd <account> <password>";
			}
			return "ok";
		} catch (RuntimeException e) {
			return "error: " + e.getMessage();
		}
	}

	private static void log(String s) {
		System.out.println("[confstub] " + s);
	}

	/** java -cp <app classes>:<stub classes> confstub.ConfServer <port> <data file> */
	public static void main(String[] args) throws Exception {
		ConfServer srv = new ConfServer(Integer.parseInt(args[0]), new File(args[1]));
		log("listening on 127.0.0.1:" + srv.start());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String l; (l = in.readLine()) != null;)
			if (!l.isBlank())
				log(srv.command(l));
		srv.acceptThread.join();
	}
}
