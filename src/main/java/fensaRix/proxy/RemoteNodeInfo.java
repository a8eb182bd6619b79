/*
 * Serializable pair of a node's URL and ID. Only the URL getter is public; because the class is
 * final, the protected members are reachable only from this package.
 */
package fensaRix.proxy;

import java.io.Serializable;

public final class RemoteNodeInfo implements Serializable {
	private static final long serialVersionUID = -2812912784369964792L;

	protected URL nodeURL;

	protected ID nodeID;

	public RemoteNodeInfo(URL url, ID peerID) {

		nodeURL = url;

		nodeID = peerID;
	}

	protected ID getNodeID() {

		return nodeID;
	}

	protected void setNodeID(ID peerID) {

		nodeID = peerID;
	}

	public URL getNodeURL() {

		return nodeURL;
	}

	protected void setNodeURL(URL url) {

		nodeURL = url;
	}

}
