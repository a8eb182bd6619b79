package fensaRix.proxy;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Identifier of a node, made of bytes; two IDs are equal when their bytes are.
 */
public final class ID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] id;

	/**
	 * The array is kept, not copied; changing it later changes this ID.
	 */
	public ID(byte[] id) {
		this.id = id;
	}

	/**
	 * Each byte read as a value from 0 to 255.
	 */
	public int[] getVectorID() {
		int[] vector = new int[id.length];
		for (int i = 0; i < id.length; i++)
			vector[i] = id[i] & 0xff;
		return vector;
	}

	/**
	 * The first n vector values, each followed by one space: "42 17 " for n = 2.
	 */
	public String toDecimalString(int n) {
		StringBuilder buffer = new StringBuilder();
		int[] vector = getVectorID();
		// n must not exceed the number of bytes.
		for (int i = 0; i < n; i++)
			buffer.append(vector[i]).append(' ');
		return buffer.toString();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ID && Arrays.equals(((ID) other).id, id);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(id);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		for (byte b : id)
			buffer.append(String.format("%02X", b));
		return buffer.toString();
	}
}
