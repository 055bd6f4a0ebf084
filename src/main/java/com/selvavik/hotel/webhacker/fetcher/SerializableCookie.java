package com.selvavik.hotel.webhacker.fetcher;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A wrapper around {@link Cookie} that allows the Cookie to be serialized.
 * {@link Cookie} itself is not {@link Serializable}.
 */
public class SerializableCookie implements Serializable {

	/**
	 * The UID is fixed so that stored hex strings stay readable as long as the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = 6374381828722046732L;

	// Transient so default serialization excludes these, since we serialize in a different manner
	private transient final Cookie cookie;
	private transient BasicClientCookie clientCookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	/**
	 * A deserialized instance has only clientCookie set, because the transient cookie is null. A
	 * constructed instance has only cookie set.
	 */
	public Cookie getCookie() {
		Cookie bestCookie = cookie;
		if (clientCookie != null) {
			bestCookie = clientCookie;
		}
		return bestCookie;
	}

	/**
	 * Write the cookie as plain old java object, which isn't Serializable on its own
	 * @param oos
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// The write order must match readObject exactly. Any change makes existing stored cookies
		// fail to decode, and decodeCookie then returns null.
		oos.writeObject(cookie.getName());
		oos.writeObject(cookie.getValue());
		oos.writeObject(cookie.getComment());
		oos.writeObject(cookie.getDomain());
		// The expiry date is null for session cookies and is written as a null object.
		oos.writeObject(cookie.getExpiryDate());

		oos.writeObject(cookie.getPath());

		oos.writeInt(cookie.getVersion());
		oos.writeBoolean(cookie.isSecure());
	}

	/**
	 * Construct the cookie from plain old java object serialization
	 * @param ois
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		String name = (String) ois.readObject();
		String value = (String) ois.readObject();
		clientCookie = new BasicClientCookie(name, value);
		clientCookie.setComment((String) ois.readObject());
		clientCookie.setDomain((String) ois.readObject());
		clientCookie.setExpiryDate((Date) ois.readObject());
		clientCookie.setPath((String) ois.readObject());
		clientCookie.setVersion(ois.readInt());
		clientCookie.setSecure(ois.readBoolean());
	}
}
