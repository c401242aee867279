// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

import java.util.Vector;

/**
 * A login: user name, password, whether it is a quick-play (guest) account, and its characters
 * (at most three). approved and identity hold the seven-field approval form once sent.
 */
public class Account {
	public String username;
	public String password;
	public boolean guest;
	public Vector characters = new Vector();
	public boolean approved;
	public String[] identity;

	public Account(String username, String password, boolean guest) {
		this.username = username;
		this.password = password;
		this.guest = guest;
	}
}
