// Stands in for the conference server's account and room store: users and rooms read from a small
// plain data file (format in stubs/server/confserver.txt). Changes made while running stay in memory.
package confstub;

import com.base.include.protobuffer.RoomAttr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

final class Directory {
	static final class User {
		int id;
		String account, password, nick;
		boolean admin;
		int status; // 0 normal, 2 deleted, 3 disabled (UserInfo userStatus values the app reads)
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<Integer, ConfServer.Room> rooms = new LinkedHashMap<>();

	Directory(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			if (f[0].equals("user")) {
				User u = new User();
				u.id = users.size() + 1;
				u.account = f[1];
				u.password = f[2];
				u.nick = f[3];
				u.admin = f[4].equals("1");
				users.put(u.account, u);
			} else if (f[0].equals("room")) {
				ConfServer.Room r = new ConfServer.Room();
				RoomAttr a = r.attr;
				a.setRoomId(Integer.parseInt(f[1]));
				a.setURoomName(f[2]);
				r.pwd = f[3];
				a.setRoomPwd(r.pwd.isEmpty() ? "0" : "1"); // what the app's room list parses
				a.setRoomIslocked(Integer.parseInt(f[4]));
				a.setRoomType(Integer.parseInt(f[5]));
				a.setRoomMaxSpeakers(Integer.parseInt(f[6]));
				a.setRoomMaxAttenders(Integer.parseInt(f[7]));
				a.setRoomEndTime(Long.parseLong(f[8]));
				r.adminPwd = f[9];
				for (String code : f[10].split(","))
					if (!code.isBlank())
						r.invites.add(Integer.parseInt(code.trim()));
				// 3: anyone may view video, chat, share and play media (the app's default 0 is admins only)
				a.setVideoPrivs(3);
				a.setTextPrivs(3);
				a.setRecPrivs(3);
				a.setWbdPrivs(3);
				a.setScrPrivs(3);
				a.setMediaPrivs(3);
				a.setSyncPrivs(3);
				a.setVideoQuality(1920 << 16 | 1080);
				rooms.put(a.getRoomId(), r);
			}
		}
	}
}
