package fensaRix.proxy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Address of a node, in the form protocol://host:port/
 */
public final class URL implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The first one is the TCP protocol that the nodes speak.
	 */
	public static final List<String> KNOWN_PROTOCOLS = Collections.unmodifiableList(Arrays.asList("tcp"));

	/**
	 * The host may hold letters, digits, underscores, dots and hyphens, and the trailing slash is
	 * optional. Five digits allow 99999, which is rejected below.
	 */
	private static final Pattern FORM = Pattern.compile("(\\w+)://([\\w.\\-]+):(\\d{1,5})/?");

	private final String protocol;

	private final String host;

	private final int port;

	/**
	 * @throws IllegalArgumentException if the text is not a URL of a known protocol with a port
	 *             from 0 to 65535. Blanks around the text are ignored.
	 */
	public URL(String url) {
		Matcher m = FORM.matcher(url.trim());
		if (!m.matches() || !KNOWN_PROTOCOLS.contains(m.group(1)))
			throw new IllegalArgumentException("Malformed address: " + url.trim());
		protocol = m.group(1);
		host = m.group(2);
		port = Integer.parseInt(m.group(3));
		// Port 0 is accepted.
		if (port > 65535)
			throw new IllegalArgumentException("Port out of range: " + port);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof URL && other.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return protocol + "://" + host + ":" + port + "/";
	}
}
