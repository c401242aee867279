/*
 * Routes each incoming packet to a handler on GameManager.dataReceiver, chosen by the packet's
 * type. Types -2 and -3 are routed a second time by a sub-command byte read from the packet body.
 * While the static queueMessages flag is set, accept stores packets in messageQueue instead, and
 * processQueue replays them in arrival order once the flag is cleared. Session calls (open, reset,
 * close) are forwarded to a SessionStarter, which GameMidlet replaces with the shared
 * SessionStarter instance at startup. Exceptions thrown while dispatching are printed and
 * swallowed, so a bad packet does not stop later ones.
 */
package app.protocol2;

import app.game.GameManager;
import app.packet.Packet;
import app.packet.PacketSink;
import app.protocol.PacketHandler;
import app.protocol.Protocol;
import app.util.Log;
import app.util.ObjectList;

import java.io.DataInputStream;

public class CommandDispatcher extends Protocol implements PacketSink {
	public PacketHandler controller;
	public SessionStarter sessionStarter;
	/**
	 * Creates the shared dispatcher on first call. GameMidlet wires this instance into Account,
	 * but the public constructor still allows separate instances.
	 */
	public static CommandDispatcher getInstance() {
		if (instance == null)
			instance = new CommandDispatcher();
		return instance;
	}

	public static CommandDispatcher instance;
	/**
	 * Starts with a private SessionStarter, which setSessionStarter may later replace.
	 */
	public CommandDispatcher() {
		sessionStarter = new SessionStarter();
	}
	public void setSessionStarter(SessionStarter s) {
		sessionStarter = s;
	}

	// while set, incoming packets are queued instead of handled
	public static boolean queueMessages = false;

	/**
	 * FIFO of Packet objects held while queueing is on; processQueue casts them back to Packet.
	 */
	ObjectList messageQueue = new ObjectList("vecWait");

	/**
	 * When the flag is clear, the packet is neither stored nor dispatched.
	 */
	public void queueMessage(Packet packet) {
		if (queueMessages) {
			messageQueue.addElement(packet);
			Log.debug("---add msg:" + messageQueue.size() + ":  " + packet.type);
		}
	}
	/**
	 * Does nothing while queueing is on. Otherwise it takes the head, dispatches it through accept
	 * and only then removes it. Because the flag is clear, accept handles the packet directly
	 * instead of queueing it again.
	 */
	public void processQueue() {
		if (!queueMessages)
			while (messageQueue.size() > 0) {
				Packet packet = (Packet) messageQueue.elementAt(0);
				accept(packet);
				messageQueue.removeElement(packet);
			}
	}
	@Override
	public void reset() {
		sessionStarter.reset();
	}
	@Override
	public void open() {
		sessionStarter.launch();

	}
	@Override
	public void close() {
		// Reopens the global dialog through SessionStarter's static method rather than the
		// instance field.
		SessionStarter.resumeGame();
	}
	@Override
	public void accept(Packet packet) {
		if (queueMessages) {
			queueMessage(packet);
		} else
			try {
				// isValidCommand only decides whether the type is logged; it never blocks
				// dispatch.
				if (isValidCommand(packet.type))
					Log.debug("cmd <--- " + packet.type);

				switch (packet.type) {
				case 0:
					GameManager.dataReceiver.onCommand0(packet);
					break;

				case 6:
					GameManager.dataReceiver.onCommand6(packet);
					break;

				case 7:
					GameManager.dataReceiver.onCommand7(packet);
					break;

				case -12:
					GameManager.dataReceiver.onCommandMinus12(packet);
					break;
				case -2:
					// -2 and -3 carry a sub-command byte as their first body byte, which the two
					// methods below read.
					dispatchGlobalCommand(packet);
					break;
				case -3:
					dispatchMapCommand(packet);
					break;
				case -127:
					GameManager.dataReceiver.onCommandMinus127(packet);
					break;
				case -126:
					GameManager.dataReceiver.onCommandMinus126(packet);
					break;
				case -124:
					GameManager.dataReceiver.onCommandMinus124(packet);
					break;
				case -123:
					GameManager.dataReceiver.onCommandMinus123(packet);
					break;

				case -122:
					GameManager.dataReceiver.onCommandMinus122(packet);
					break;
				case -11:
					GameManager.dataReceiver.onCommandMinus11(packet);
					break;
				case -10:
					GameManager.dataReceiver.onCommandMinus10(packet);
					break;
				case -120:
					GameManager.dataReceiver.onCommandMinus120(packet);
					break;
				case -119:
					GameManager.dataReceiver.onCommandMinus119(packet);
					break;
				case -118:
					GameManager.dataReceiver.onCommandMinus118(packet);
					break;
				case -117:
					GameManager.dataReceiver.onCommandMinus117(packet);
					break;

				case -115:
					GameManager.dataReceiver.onCommandMinus115(packet);
					break;
				case -114:
					GameManager.dataReceiver.onCommandMinus114(packet);
					break;
				case -9:
					GameManager.dataReceiver.onCommandMinus9(packet);
					break;
				}
			} catch (Exception e) {
				Log.debug("Err onMessage cmd:" + packet.type);
				e.printStackTrace();
			}
	}
	/**
	 * Reads one byte as the sub-command and hands the whole packet to the matching map handler.
	 * Unknown sub-commands are ignored. An empty body makes readByte throw, and that error is
	 * logged with the outer packet type.
	 */
	public void dispatchMapCommand(Packet data) {
		try {
			DataInputStream dataInputStream = data.getInput();
			byte cmd = dataInputStream.readByte();
			if (isValidCommand(cmd))
				Log.debug("cmd <--- " + cmd + "  (map)");

			switch (cmd) {
			case 1:
				GameManager.dataReceiver.onMapCommand1(data);
				break;
			case 2:
				GameManager.dataReceiver.onMapCommand2(data);
				break;
			case 3:
				GameManager.dataReceiver.onMapCommand3(data);
				break;
			case 4:
				GameManager.dataReceiver.onMapCommand4(data);
				break;
			case 5:
				GameManager.dataReceiver.onMapCommand5(data);
				break;
			case 6:
				GameManager.dataReceiver.onMapCommand6(data);
				break;
			case 7:
				GameManager.dataReceiver.onMapCommand7(data);
				break;
			case 8:
				GameManager.dataReceiver.onMapCommand8(data);
				break;
			case 12:
				GameManager.dataReceiver.onMapCommand12(data);
				break;

			case 21:
				GameManager.dataReceiver.onMapCommand21(data);
				break;
			case 22:
				GameManager.dataReceiver.onMapCommand22(data);
				break;
			case 23:
				GameManager.dataReceiver.onMapCommand23(data);
				break;
			case 25:
				GameManager.dataReceiver.onMapCommand25(data);
				break;
			case 26:
				GameManager.dataReceiver.onMapCommand26(data);
				break;
			case 27:
				GameManager.dataReceiver.onMapCommand27(data);
				break;
			case 28:
				GameManager.dataReceiver.onMapCommand28(data);
				break;
			case 29:
				GameManager.dataReceiver.onMapCommand29(data);
				break;
			case 30:
				GameManager.dataReceiver.onMapCommand30(data);
				break;
			case 31:
				GameManager.dataReceiver.onMapCommand31(data);
				break;
			case 32:
				GameManager.dataReceiver.onMapCommand32(data);
				break;
			case 33:
				GameManager.dataReceiver.onMapCommand33(data);
				break;
			case 35:
				GameManager.dataReceiver.onMapCommand35(data);
				break;
			// Sub-command 34 is the only map case that passes an extra argument, false.
			case 34:
				GameManager.dataReceiver.onMapCommand34(data, false);
				break;
			}
		} catch (Exception e) {
			Log.debug("Err messageSubCommand_Map:" + data.type);
			e.printStackTrace();

		}
	}
	/**
	 * Works like dispatchMapCommand for global sub-commands. Sub-commands 2, 29 and 36 share
	 * onGlobalData and differ only in the byte passed: 0, 1 and 4.
	 */
	public void dispatchGlobalCommand(Packet data) {
		try {
			DataInputStream dataInputStream = data.getInput();
			byte cmd = dataInputStream.readByte();
			if (isValidCommand(cmd))
				Log.debug("cmd <--- " + cmd + "  (global)");
			switch (cmd) {
			case 1:
				GameManager.dataReceiver.onGlobalCommand1(data);
				break;
			case 2:
				GameManager.dataReceiver.onGlobalData(data, (byte) 0);
				break;
			case 3:
				GameManager.dataReceiver.onGlobalCommand3(data);
				break;
			case 4:
				GameManager.dataReceiver.onGlobalCommand4(data);
				break;
			case 7:
				GameManager.dataReceiver.onGlobalCommand7(data);
				break;
			case 11:
				GameManager.dataReceiver.onGlobalCommand11(data);
				break;
			case 13:
				GameManager.dataReceiver.onGlobalCommand13(data);
				break;
			case 14:
				GameManager.dataReceiver.onGlobalCommand14(data);
				break;
			case 17:
				GameManager.dataReceiver.onGlobalCommand17(data);
				break;
			case 20:
				GameManager.dataReceiver.onGlobalCommand20(data);
				break;
			case 22:
				GameManager.dataReceiver.onGlobalCommand22(data);
				break;
			case 23:
				GameManager.dataReceiver.onGlobalCommand23(data);
				break;
			case 24:
				GameManager.dataReceiver.onGlobalCommand24(data);
				break;
			case 25:
				GameManager.dataReceiver.onGlobalCommand25(data);
				break;
			case 26:
				GameManager.dataReceiver.onGlobalCommand26(data);
				break;
			case 27:
				GameManager.dataReceiver.onGlobalCommand27(data);
				break;
			case 28:
				GameManager.dataReceiver.onGlobalCommand28(data);
				break;
			case 29:
				GameManager.dataReceiver.onGlobalData(data, (byte) 1);
				break;
			case 30:
				GameManager.dataReceiver.onGlobalCommand30(data);
				break;
			case 31:
				GameManager.dataReceiver.onGlobalCommand31(data);
				break;
			case 32:
				GameManager.dataReceiver.onGlobalCommand32(data);
				break;
			case 33:
				GameManager.dataReceiver.onGlobalCommand33(data);
				break;
			case 34:
				GameManager.dataReceiver.onGlobalCommand34(data);
				break;
			case 35:
				GameManager.dataReceiver.onGlobalCommand35(data);
				break;
			case 36:
				GameManager.dataReceiver.onGlobalData(data, (byte) 4);
				break;
			}

		} catch (Exception e) {
			Log.debug("Err messageSubCommand_Global:" + data.type);
			e.printStackTrace();
		}
	}
}
