/*
 * Keeps one TCP connection to a push server. start() retries init() every five seconds on a
 * background thread until it succeeds, and init() either binds a phone identity (IMSI or MDN) or
 * connects with an already assigned push id. A successful init starts a ReadThread, which parses
 * inbound frames, hands pushed messages to the PushCallback and acknowledges them, and a
 * HeartBeatThread, which pings after long silence and reconnects on an address change or a failed
 * send. Each frame built here is a big-endian 4-byte length (body plus 4), a short 1 and a short
 * command id, followed by the body. The running, initialized, paused and lastActivityTime fields
 * are static, so every PushClient instance and its threads share them.
 */
package com.valvalio.android.sjb4g.push;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import unnamed.ActionLink;
import unnamed.AnnouncementMessage;
import unnamed.AppAuthRequest;
import unnamed.CodeMessage;
import unnamed.CodeUidMessage;
import unnamed.CodeUidMidMessage;
import unnamed.CryptoHelper;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.MessageBase;
import unnamed.NoticeItem;
import unnamed.UidMessage;

public class PushClient {
	/**
	 * TYPE_IMSI and TYPE_MDN make init() call bind(), and TYPE_PUSH_ID makes it call connect();
	 * the type is also sent as the auth field of a bind request.
	 */
	public final static int TYPE_MDN = 1;
	public final static int TYPE_IMSI = 0;
	public final static int TYPE_PUSH_ID = 99;
	/**
	 * Socket read timeout: a ReadThread read that waits this long throws SocketTimeoutException
	 * and the loop goes round again, so running and paused are rechecked at least this often; in
	 * bind() and connect() a timeout yields -1.
	 */
	private static final int TIMEOUT_MS = 10000;
	/**
	 * Delay between init attempts in start() and between HeartBeatThread checks; a fifth of it
	 * (1000 ms) is waited before each reconnect.
	 */
	private static final long RETRY_INTERVAL_MS = 5000;
	/**
	 * Silence allowed since the last received header before HeartBeatThread sends a heartbeat.
	 */
	private static final long HEARTBEAT_IDLE_MS = 180000;

	public final String tag = this.getClass().getName();

	/**
	 * Identity sent to the server; bind() replaces it with the uid the server returns.
	 */
	private String pushId;
	private int pushIdType;
	private String appId;
	/**
	 * Device details sent with a bind request; PushService passes null when it connects with a
	 * saved id.
	 */
	HashMap<String, String> extraInfos;
	private PushCallback callback;

	/**
	 * Server endpoint; HeartBeatThread replaces both values when MappManager.pushAddress changes.
	 */
	private String serverAddress = null;
	private int servicePort = 0;

	/**
	 * Replaced by each bind() or connect() and closed by closeConnection(); outputStream also
	 * serves as the lock that keeps heartbeat and acknowledgement frames from interleaving.
	 */
	private Socket socket = null;
	private InputStream inputStream = null;
	private BufferedOutputStream outputStream = null;

	/**
	 * Cleared by stop() to end the start loop and both worker threads at their next check.
	 */
	private static boolean running = true;
	/**
	 * Set once bind or connect succeeds; while it is set, init() does nothing and returns 0, and
	 * closeConnection() clears it so the next init() reconnects.
	 */
	private static boolean initialized = false;
	/**
	 * When set, both worker threads block on pauseLock at the top of their loops until resume()
	 * calls notifyAll.
	 */
	private static boolean paused = false;
	private static Object pauseLock = new Object();

	/**
	 * Time of the last received frame header; HeartBeatThread uses it to decide when to ping.
	 */
	private static long lastActivityTime = 0;

	/**
	 * bind() and connect() open their socket to these values, so this must be called before
	 * start().
	 */
	public void setAddress(String aServerAddress, int aServicePort) {
		serverAddress = aServerAddress;
		servicePort = aServicePort;
	}

	/**
	 * Saves the identity and callback, then retries init() on a new thread every RETRY_INTERVAL_MS
	 * until it returns 0 or stop() clears running; start() itself returns at once.
	 */
	public void start(final String pushId, final int pushIdType,
			final String appid, final HashMap<String, String> parameters,
			final PushCallback callback) {
		Logger2.debug(tag, "call start()");

		this.pushId = pushId;
		this.pushIdType = pushIdType;
		this.appId = appid;
		this.extraInfos = parameters;
		this.callback = callback;

		// Reset here because an earlier stop() may have cleared it.
		running = true;

		new Thread() {
			public void run() {
				try {
					while (running) {
						int code = init(PushClient.this.pushId,
								PushClient.this.pushIdType,
								PushClient.this.appId,
								PushClient.this.extraInfos,
								PushClient.this.callback);
						// 0 means connected or already initialized; any other code waits and tries
						// again.
						if (0 == code) {
							break;
						}
						sleep(PushClient.RETRY_INTERVAL_MS);
					}
				} catch (Exception e) {
					Logger2.printThrowable(e);
				}
			};
		}.start();

		Logger2.debug(tag, "start() called");
	}

	/**
	 * The pushId argument is only checked for emptiness; bind() and connect() read the fields.
	 * Once bind() has switched the pushIdType field to TYPE_PUSH_ID, a later reconnect therefore
	 * goes through connect() with the new uid.
	 */
	private int init(String pushId, int pushIdType, String appid,
			HashMap<String, String> parameters, PushCallback callback) {
		Logger2.debug(
				tag,
				String.format(
						"call init(pushId=\"%s\", pushIdType=%d, appid=\"%s\", parameters=\"%s\" callback=\"%s\")",
						pushId, pushIdType, appid, parameters, callback));

		int status = 0;

		if (!initialized) {

			if (null == pushId || 0 >= pushId.length()) {
				Logger2.debug(tag, "invalid pushId");
				// -1 keeps the start loop retrying.
				status = -1;
			} else {

				if (this.pushIdType == PushClient.TYPE_IMSI
						|| PushClient.TYPE_MDN == this.pushIdType) {
					status = bind();
				} else if (PushClient.TYPE_PUSH_ID == this.pushIdType) {
					status = connect();
				}

				// Fresh worker threads are started on every successful init, which is why
				// HeartBeatThread exits after it has re-run init successfully itself.
				if (0 == status) {
					initialized = true;
					new ReadThread().start();
					new HeartBeatThread().start();
				}
			}

		}

		Logger2.debug(tag, "init() called");

		return status;
	}

	public void pause() {
		Logger2.debug(tag, "call pause()");

		// Ignored before the first successful init. The workers see the flag only at the top of
		// their next loop, so a ReadThread blocked in read pauses after that read returns or times
		// out.
		if (initialized) {
			synchronized (pauseLock) {
				try {
					paused = true;
				} catch (Exception e) {
					Logger2.printThrowable(e);
				}
			}
		}

		Logger2.debug(tag, "pause() called");
	}

	public void resume() {
		Logger2.debug(tag, "call resume()");

		// notifyAll wakes both ReadThread and HeartBeatThread if they are waiting on pauseLock.
		if (paused) {
			synchronized (pauseLock) {
				try {
					paused = false;
					pauseLock.notifyAll();
				} catch (Exception e) {
					Logger2.printThrowable(e);
				}
			}
		}

		Logger2.debug(tag, "resume() called");
	}

	public void stop() {
		Logger2.debug(tag, "call stop()");

		// Closing first makes a ReadThread blocked in read fail with an IOException and leave its
		// loop; clearing running then stops the start loop and HeartBeatThread at their next
		// check.
		closeConnection();
		running = false;

		Logger2.debug(tag, "stop() called");
	}

	/**
	 * Opens a socket, sends the identity as command 1001 and reads one reply. A reply with code 0
	 * and a non-empty uid turns this client into a push-id client and reports the uid through
	 * onPushBind. Returns 0 on success, and -1 on a rejected reply or on any exception, such as a
	 * failed connection or a read timeout.
	 */
	private int bind() {
		Logger2.debug(tag, "call bind()");

		int status = 0;

		try {
			socket = new Socket(serverAddress, servicePort);
			socket.setSoTimeout(TIMEOUT_MS);
			inputStream = socket.getInputStream();
			outputStream = new BufferedOutputStream(socket.getOutputStream());
			Logger2.debug(tag, String.format("connected to %s:%d",
					serverAddress, servicePort));

			AppAuthRequest request = new AppAuthRequest();

			request.setAppid(appId);
			request.setPlatform(0);
			request.setAuth(pushIdType);
			request.setTarget(pushId);
			request.setInfos(extraInfos);

			String bodyMessage = CryptoHelper.requestMessage(request);
			int length = bodyMessage.length();

			// Worked example: a 20-character body gives a header int of 24 (body plus the two
			// shorts) and 28 bytes written.
			ByteBuffer requestBuffer = ByteBuffer.allocate(length + 8);
			requestBuffer.order(ByteOrder.BIG_ENDIAN);
			requestBuffer.putInt(length + 4);
			requestBuffer.putShort((short) 1);
			requestBuffer.putShort((short) 1001);
			requestBuffer.put(bodyMessage.getBytes());
			outputStream.write(requestBuffer.array(), 0, length + 8);
			outputStream.flush();
			Logger2.debug(tag, String.format("bind request for %s(%d) sent",
					pushId, pushIdType));

			byte[] buffer = new byte[1024];
			// The reply is taken from a single read of up to 1024 bytes; the first 8 bytes are the
			// header and the rest is parsed as the JSON body.
			length = inputStream.read(buffer) - 8;
			String responsePdu = new String(buffer, 8, length);
			CodeUidMessage response = (CodeUidMessage) CryptoHelper.getBeanByJson(responsePdu,
					CodeUidMessage.class);
			int code = response.getCode();
			String uid = response.getUid();
			if (0 == code && !TextUtils.isEmpty(uid)) {
				// Later reconnects go through connect() with this uid instead of binding again.
				pushId = uid;
				pushIdType = PushClient.TYPE_PUSH_ID;
				if (null != callback) {
					callback.onPushBind(pushId);
				}
				status = code;
			} else {
				status = -1;
			}
			Logger2.debug(tag, String.format(
					"bind response received(%d), uid=%s", code, pushId));
		} catch (Exception e) {
			Logger2.printThrowable(e);
			status = -1;
		}

		Logger2.debug(tag, String.format("bind()=%d", status));
		return status;
	}

	/**
	 * Uses the same framing as bind(), but with command 1007 and only the uid in the body. The
	 * server's code is returned unchanged, so 0 means accepted; any exception gives -1.
	 */
	private int connect() {
		Logger2.debug(tag, "call connect()");
		int status = 0;

		try {
			socket = new Socket(serverAddress, servicePort);
			socket.setSoTimeout(TIMEOUT_MS);
			inputStream = socket.getInputStream();
			outputStream = new BufferedOutputStream(socket.getOutputStream());
			Logger2.debug(tag, String.format("connected to %s:%d",
					serverAddress, servicePort));

			UidMessage request = new UidMessage();

			request.setUid(pushId);

			String bodyMessage = CryptoHelper.requestMessage(request);
			int length = bodyMessage.length();

			ByteBuffer requestBuffer = ByteBuffer.allocate(length + 8);
			requestBuffer.order(ByteOrder.BIG_ENDIAN);
			requestBuffer.putInt(length + 4);
			requestBuffer.putShort((short) 1);
			requestBuffer.putShort((short) 1007);
			requestBuffer.put(bodyMessage.getBytes());
			outputStream.write(requestBuffer.array(), 0, length + 8);
			outputStream.flush();
			Logger2.debug(tag, String.format("connect request for %s sent",
					pushId));

			byte[] buffer = new byte[1024];
			length = inputStream.read(buffer) - 8;
			String responsePdu = new String(buffer, 8, length);
			CodeMessage response = (CodeMessage) CryptoHelper.getBeanByJson(responsePdu,
					CodeMessage.class);
			status = response.getCode();
			Logger2.debug(tag,
					String.format("connect response received(%d)", status));
		} catch (Exception e) {
			Logger2.printThrowable(e);
			status = -1;
		}

		Logger2.debug(tag, String.format("connect()=%d", status));
		return status;
	}

	/**
	 * Sends a header-only frame: the length int is 4 (no body) and the command is 1005, so only
	 * the 8 header bytes of the 1024-byte buffer are written. Holding outputStream keeps the frame
	 * from interleaving with an acknowledgement written by ReadThread. A -1 result (write failed)
	 * makes HeartBeatThread treat the link as dead.
	 */
	private int heartBeat() {
		Logger2.debug(tag, "call heartBeat()");
		int status = 0;

		synchronized (outputStream) {
			try {
				ByteBuffer requestBuffer = ByteBuffer.allocate(1024);
				requestBuffer.order(ByteOrder.BIG_ENDIAN);
				requestBuffer.putInt(4);
				requestBuffer.putShort((short) 1);
				requestBuffer.putShort((short) 1005);
				outputStream.write(requestBuffer.array(), 0, 8);
				outputStream.flush();
				Logger2.debug(tag,
						String.format("heartBeat for %s sent", pushId));
			} catch (Exception e) {
				Logger2.printThrowable(e);
				status = -1;
			}
		}

		Logger2.debug(tag, String.format("heartBeat()=%d", status));
		return status;
	}

	/**
	 * Clearing initialized first lets the next init() reconnect. Each stream is closed in its own
	 * try, so a failure or a still-null stream is logged and the remaining ones are still closed.
	 */
	private void closeConnection() {
		Logger2.debug(tag, "call clear()");

		initialized = false;

		try {
			inputStream.close();
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}

		try {
			outputStream.close();
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}

		try {
			socket.close();
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}

		Logger2.debug(tag, "clear() called");
	}

	/**
	 * Reads frames until running is cleared, the stream ends or an I/O error occurs. Each 8-byte
	 * header gives the body length (length int minus 4) and the command id at byte offset 6;
	 * command 1003 carries a pushed message, which is acknowledged with command 1004.
	 */
	private class ReadThread extends Thread {
		@Override
		public void run() {
			Logger2.debug(tag, "readThread started");

			// Starts the idle clock so that a fresh connection is not pinged at once.
			lastActivityTime = System.currentTimeMillis();

			while (running) {

				if (paused) {
					synchronized (pauseLock) {
						Logger2.debug(tag, "readThread will be paused");
						try {
							pauseLock.wait();
						} catch (Exception e) {
							Logger2.printThrowable(e);
						}
					}
				}

				try {
					byte[] readBuffer = new byte[1024];
					// read may return between 1 and 8 bytes, and readFully then blocks for the
					// rest of the header; -1 means the server closed the stream.
					int length = inputStream.read(readBuffer, 0, 8);

					if (0 < length) {
						new DataInputStream(inputStream).readFully(readBuffer, length, 8 - length);

						// Any received header counts as activity, including command 1006.
						lastActivityTime = System.currentTimeMillis();

						ByteBuffer buffer = ByteBuffer.wrap(readBuffer);
						// For a header int of 24 the body is 20 bytes; bytes 4-5 hold the short 1
						// and bytes 6-7 the command id.
						length = buffer.getInt() - 4;
						int commandId = buffer.getShort(6);

						Logger2.debug(
								tag,
								String.format("inbound msg: cmd=%d(len=%d)",
										commandId, length));

						switch (commandId) {
						case 1003:
							Logger2.debug(tag, "PushMessageRequest inbound");
							readBuffer = new byte[length];
							new DataInputStream(inputStream).readFully(readBuffer);
							String requestPdu = new String(readBuffer, "UTF-8");
							// Parsed first as MessageBase for the id and type, then parsed again
							// by type: 1 as NoticeItem, 2 as AnnouncementMessage and 3 as
							// ActionLink; any other type stays a plain MessageBase.
							MessageBase request = (MessageBase) CryptoHelper.getBeanByJson(
									requestPdu, MessageBase.class);
							String messageId = request.getMessageid();
							int type = request.getType();
							if (PushConstants.STATUS_ONE == type) {
								request = (NoticeItem) CryptoHelper.getBeanByJson(
										requestPdu, NoticeItem.class);
							} else if (2 == type) {
								request = (AnnouncementMessage) CryptoHelper.getBeanByJson(
										requestPdu, AnnouncementMessage.class);
							} else if (3 == type) {
								request = (ActionLink) CryptoHelper.getBeanByJson(
										requestPdu, ActionLink.class);
							}

							// -1 is acknowledged when no callback is set; otherwise the callback's
							// result is sent back.
							int code = -1;

							if (null != callback) {
								code = callback.onNewMessage(request);
							}
							// The acknowledgement carries the callback's code, this client's uid
							// and the message id, framed like bind()'s request; a failed write is
							// only logged.
							synchronized (outputStream) {
								try {
									CodeUidMidMessage response = new CodeUidMidMessage();
									response.setCode(code);
									response.setUid(pushId);
									response.setMid(messageId);
									String bodyMessage = CryptoHelper
											.requestMessage(response);
									length = bodyMessage.length();

									ByteBuffer requestBuffer = ByteBuffer
											.allocate(1024);
									requestBuffer.order(ByteOrder.BIG_ENDIAN);
									requestBuffer.putInt(length + 4);
									requestBuffer.putShort((short) 1);
									requestBuffer.putShort((short) 1004);
									requestBuffer.put(bodyMessage.getBytes());
									outputStream.write(requestBuffer.array(),
											0, length + 8);
									outputStream.flush();
								} catch (Exception e) {
									Logger2.printThrowable(e);
								}
							}
							break;
						case 1006:
							Logger2.debug(tag, "PushHeartBeatResponse inbound");
							break;
						// Unknown command ids are only logged.
						default:
							Logger2.debug(tag, "UNKNOWN MSG!");
							break;
						}
					} else {
						Logger2.debug(tag, "broken link");
						break;
					}
				}

				catch (SocketTimeoutException e) {
					// A timeout only means the server was quiet; loop to recheck running and
					// paused.
					continue;
				} catch (IOException e) {
					// Other I/O errors, including a socket closed by closeConnection(), end the
					// thread.
					Logger2.printThrowable(e);
					break;
				} catch (Exception e) {
					// Parsing or callback failures drop that frame and reading continues.
					Logger2.printThrowable(e);
					continue;
				}
			}

			Logger2.debug(tag, "readThread stoped");
		}
	}

	/**
	 * Every RETRY_INTERVAL_MS it checks whether the configured push address changed and whether
	 * the link has been silent longer than HEARTBEAT_IDLE_MS, reconnecting when needed. After a
	 * successful re-init it exits, because init() has started a new HeartBeatThread.
	 */
	private class HeartBeatThread extends Thread {
		@Override
		public void run() {
			Logger2.debug(tag, "heartBeatThread started");

			while (running) {

				if (paused) {
					synchronized (pauseLock) {
						Logger2.debug(tag, "heartBeatThread will be paused");
						try {
							pauseLock.wait();
						} catch (Exception e) {
							Logger2.printThrowable(e);
						}
					}
				}

				try {
					sleep(PushClient.RETRY_INTERVAL_MS);

					// A changed MappManager.pushAddress moves the client: the old connection is
					// closed, one second passes, and init() reconnects to the new address and
					// port.
					if (true != MappManager.pushAddress
							.equals(PushClient.this.serverAddress)) {
						PushClient.this.serverAddress = MappManager.pushAddress;
						PushClient.this.servicePort = MappManager.pushPort;
						closeConnection();
						sleep(RETRY_INTERVAL_MS / 5);
						if (0 == init(pushId, pushIdType, appId, extraInfos, callback)) {
							break;
						}
					}

					// Example: with the last header received at 0 ms and a check at 185000 ms,
					// 185000 > 180000, so a heartbeat goes out; any reply header then resets
					// lastActivityTime.
					if (HEARTBEAT_IDLE_MS < (System.currentTimeMillis() - lastActivityTime)) {
						Logger2.debug(tag,
								"idle too long, send heart beat");
						if (0 == heartBeat()) {
							Logger2.debug(tag, "heart beat sent");
						} else {
							// heart beat packet not sent
							closeConnection();
							// Same recovery as for an address change; if init fails, the
							// still-stale lastActivityTime makes later rounds try again.
							sleep(RETRY_INTERVAL_MS / 5);
							if (0 == init(pushId, pushIdType, appId, extraInfos,
									callback)) {
								break;
							}
						}
					}
				} catch (Exception e) {
					// Exceptions, including an interrupted sleep, are logged and the loop
					// continues.
					Logger2.printThrowable(e);
				}
			}

			Logger2.debug(tag, "heartBeatThread stoped");
		}
	}

}
