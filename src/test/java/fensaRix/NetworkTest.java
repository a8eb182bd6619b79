package fensaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import fensaRix.proxy.Node;
import fensaRix.proxy.Proxy;
import fensaRix.proxy.URL;
import util.PropertiesLoaderSC;

/**
 * Peers on loopback ports in this JVM, joined as the program joins them.
 */
public class NetworkTest {

	@BeforeClass
	public static void loadProperties() {
		PropertiesLoaderSC.loadPropertyFile();
	}

	static URL freeURL() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return new URL("tcp://127.0.0.1:" + socket.getLocalPort() + "/");
		}
	}

	static Peer create() throws Exception {
		Peer peer = new Peer();
		peer.create(freeURL());
		return peer;
	}

	static Peer join(Peer contact) throws Exception {
		Peer peer = new Peer();
		peer.join(freeURL(), contact.getURL());
		return peer;
	}

	static double volume(Peer... peers) {
		double volume = 0;
		for (Peer peer : peers)
			volume += peer.localNode.dimensione();
		return volume;
	}

	@Test
	public void joinSplitsTheSpaceAndAResourceIsFoundFromTheOtherPeer() throws Exception {
		Peer a = create();
		Peer b = join(a);
		assertEquals(0.5, b.localNode.dimensione(), 1e-9);
		assertEquals(1, volume(a, b), 1e-9);

		Risorsa r = a.insert(5);
		List<Risorsa> found = b.lookup(5);
		assertEquals(1, found.size());
		assertEquals(r.codice, found.get(0).codice);
		assertEquals(a.getURL(), found.get(0).lastOwner.getURL());
	}

	@Test
	public void aNodeArgumentArrivesAsTheReceivingNodeItself() throws Exception {
		Peer a = create();
		Peer b = join(a);
		Node bSeenFromA = Proxy.createConnection(a.localNode, b.getURL());
		bSeenFromA.addVicino(bSeenFromA, 0);
		assertFalse(b.localNode.vicini[0].contains(b.localNode));
	}
}
