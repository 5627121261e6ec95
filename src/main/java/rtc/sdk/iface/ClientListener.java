package rtc.sdk.iface;

/**
 * Told when the client has finished initialising (0) or failed (any other value).
 */
public interface ClientListener {
	enum Event { ERROR }

	enum Ernum { ServiceStop }

	void onInit(int result);

	/**
	 * A client event after initialisation; losing the service reads as a failed init.
	 */
	default void ClientEvent(Event event, Ernum reason) {
		// Every event, whatever its reason, reaches the listener as onInit(-1).
		onInit(-1);
	}
}
