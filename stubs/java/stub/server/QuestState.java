// Stand-in for the game server (not the real one): part of a small test server that speaks the
// client's protocol on 127.0.0.1 so that the client can be run without the real server.
package stub.server;

/**
 * A quest a character has taken: mode 1 running, 2 done and waiting to be returned; count is the
 * progress of its one objective.
 */
public class QuestState {
	public int questId;
	public int mode;
	public int count;

	public QuestState(int questId, int mode) {
		this.questId = questId;
		this.mode = mode;
	}
}
