/*
 * Immutable pair: both fields are final and are set only by the constructor.
 */
package util;

/**
 * What SyncManager hands its observers: a message code (2 when a sync is done) and what was
 * synced.
 */
public class SyncUpdateMessage {
	private final int messageCode;
	private final Object what;

	public SyncUpdateMessage(int messageCode, Object what) {
		this.messageCode = messageCode;
		this.what = what;
	}

	public int getMessageCode() {
		return messageCode;
	}

	public Object getWhat() {
		return what;
	}
}
