/*
 * Callback interface through which an integer endpoint status is delivered.
 */
package fensaRix.proxy;

public interface EndpointStateListener {

	public void notify(int status);
}
