/*
 * Starts real peers on free loopback ports in this JVM and checks the network they form: joining
 * and leaving share out the space, routing, lookups and searches, node references crossing the
 * wire, ants moving resources, and range queries reported in the log. Each test makes its own
 * peers with create and join.
 */
package fensaRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import agents.Ant;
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
		// Peer and node settings are read from system properties, so they must be set before the
		// first peer starts.
		PropertiesLoaderSC.loadPropertyFile();
	}

	static URL freeURL() throws IOException {
		// Port 0 lets the system choose a free port, which is released again when the socket
		// closes so that the peer can bind it.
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

	/**
	 * Sums the zone sizes of the peers; all the peers of one network together should give 1.
	 */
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
		// Joining a lone peer halves the space: 0.5 each, 1 together.
		assertEquals(0.5, b.localNode.dimensione(), 1e-9);
		assertEquals(1, volume(a, b), 1e-9);

		Risorsa r = a.insert(5);
		List<Risorsa> found = b.lookup(5);
		assertEquals(1, found.size());
		assertEquals(r.codice, found.get(0).codice);
		assertEquals(a.getURL(), found.get(0).lastOwner.getURL());
	}

	@Test(timeout = 20000)
	public void routingEndsAtTheNearestPeerWhenNoNeighbourIsCloser() throws Exception {
		Peer a = create();
		a.localNode.zone.getFirst().getSplit();
		// With no other peer, routing toward any point must stop at a itself; the timeout catches
		// a route that never ends.
		assertEquals(a.getURL(), a.localNode.trovaNodo(new double[] { 0.75, 0.5 }, 0).getNodeURL());
	}

	@Test
	public void aSearchAsksEachPeerOnce() throws Exception {
		Peer a = create();
		Peer b = join(a);
		a.insert(5);
		b.insert(5);
		List<?>[] found = a.localNode.aggiungiRisultati(new LinkedList<Risorsa>(), 5, new LinkedList<Integer>(), 1);
		assertEquals(2, found[0].size());
		// Radius 1 with one resource of type 5 on each peer: element 0 holds both resources, and
		// element 1 the IDs of the peers asked, a then b, each once.
		assertEquals(Arrays.asList(a.localNode.id, b.localNode.id), found[1]);
	}

	@Test
	public void aNodeArgumentArrivesAsTheReceivingNodeItself() throws Exception {
		Peer a = create();
		Peer b = join(a);
		Node bSeenFromA = Proxy.createConnection(a.localNode, b.getURL());
		// b's proxy is sent to b itself, where it arrives as b's own node, and b must not list
		// itself as a neighbour.
		bSeenFromA.addVicino(bSeenFromA, 0);
		assertFalse(b.localNode.vicini[0].contains(b.localNode));
	}

	@Test(timeout = 20000)
	public void anAntDropsAResourceOnAnotherPeerAndItsFormerOwnerLetsItGo() throws Exception {
		Peer a = create();
		Peer b = join(a);
		Risorsa r = a.insert(5);
		r.picked = true;
		Ant ant = new Ant();
		ant.risorse.add(r);
		ant.dead_time = Calendar.getInstance();
		ant.dead_time.add(Calendar.SECOND, 3);
		Proxy.createConnection(a.localNode, b.getURL()).agentActivity(ant);
		// Polls until b holds the resource, then waits a little longer for a to let it go.
		while (b.localNode.elenco_risorse.isEmpty())
			Thread.sleep(100);
		Thread.sleep(500);
		assertTrue(a.localNode.elenco_risorse.isEmpty());
		assertEquals(1, b.localNode.elenco_risorse.size());
		assertFalse(b.localNode.elenco_risorse.get(0).picked);
	}

	@Test
	public void aLeavingPeerHandsItsZoneAndResourcesToItsNeighbours() throws Exception {
		Peer a = create();
		Peer b = join(a);
		Peer c = join(b);
		Risorsa r = c.insert(6);
		// After c leaves, a and b again cover the whole space, list neither c nor themselves, and
		// exactly one of them holds c's resource.
		c.localNode.leave();
		assertEquals(1, volume(a, b), 1e-9);
		for (Peer p : new Peer[] { a, b })
			for (List<Node> vicini : p.localNode.vicini) {
				assertFalse(vicini.contains(p.localNode));
				assertFalse(vicini.contains(c.localNode));
			}
		assertEquals(1, a.lookup(6).size());
		assertEquals(r.codice, a.lookup(6).get(0).codice);
		assertEquals(1, a.localNode.elenco_risorse.size() + b.localNode.elenco_risorse.size());
	}

	@Test(timeout = 20000)
	public void twoAntsOnOnePeerAtOnceBreakNothing() throws Exception {
		final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
		// Collects uncaught exceptions from any thread while two ants work on b at once; the
		// handler is cleared again below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		Peer a = create();
		Peer b = join(a);
		for (int tipo = 0; tipo < 400; tipo++)
			b.localNode.elenco_risorse.add(new Risorsa(tipo, b.localNode, tipo));
		Ant picker = new Ant(), dropper = new Ant();
		dropper.risorse.add(a.insert(5));
		dropper.risorse.get(0).picked = true;
		for (Ant ant : new Ant[] { picker, dropper }) {
			ant.dead_time = Calendar.getInstance();
			ant.dead_time.add(Calendar.SECOND, 2);
			Proxy.createConnection(a.localNode, b.getURL()).agentActivity(ant);
		}
		Thread.sleep(3000);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(new ArrayList<Throwable>(), uncaught);
		assertTrue(a.localNode.elenco_risorse.isEmpty());
		// The 400 resources made on b, plus the one the dropper carried from a.
		assertEquals(401, b.localNode.elenco_risorse.size());
	}

	static List<String> logOf(Class<?> type) {
		final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
		// Records the text of each message logged for type; the list is synchronized because peers
		// log from their own threads.
		Logger.getLogger(type).addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		return lines;
	}

	@Test(timeout = 20000)
	public void aRangeQueryReportsAtItsSenderWhatItFound() throws Exception {
		List<String> log = logOf(NodeImpl.class);
		Peer a = create();
		Peer b = join(a);
		Risorsa r = a.insert(5);
		b.createRangeQuery(5, Node.hash(5), new int[] { 1, 1 });
		// Waits until b logs that its range query for class 5 found r.
		while (!log.contains(b.localNode + ": range query, classe 5: risorse [" + r.codice + "]"))
			Thread.sleep(100);

		// A peer alone must answer its own range query.
		Peer alone = create();
		Risorsa own = alone.insert(9);
		alone.createRangeQuery(9, Node.hash(9), new int[] { 1, 1 });
		while (!log.contains(alone.localNode + ": range query, classe 9: risorse [" + own.codice + "]"))
			Thread.sleep(100);
	}

	@Test
	public void retrieveReturnsTheResourcesThatLookupFinds() throws Exception {
		Peer a = create();
		Peer b = join(a);
		Risorsa r = a.insert(3);
		Set<Risorsa> found = b.retrieve(3);
		assertEquals(1, found.size());
		assertEquals(r.codice, found.iterator().next().codice);
	}
}
