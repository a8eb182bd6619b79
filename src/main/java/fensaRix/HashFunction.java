/*
 * Turns a node URL into its ID by hashing the URL's text with SHA-1, through one shared instance.
 */
package fensaRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import fensaRix.proxy.ID;
import fensaRix.proxy.URL;

/**
 * Makes node IDs from the SHA-1 hash of their URL.
 */
public final class HashFunction {

	private static final HashFunction hashFunction = new HashFunction();

	private HashFunction() {
	}

	public static HashFunction getHashFunction() {
		return hashFunction;
	}

	public ID createUniqueNodeID(URL url) {
		try {
			// A new digest is made on each call, so callers share no digest state.
			return new ID(MessageDigest.getInstance("SHA-1").digest(url.toString().getBytes()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
