/*
 * A node of a CAN-style overlay that owns one or more zones and keeps its neighbours in
 * per-direction lists, where directions 2k and 2k+1 are the two senses of axis k. Point lookups
 * route greedily towards the node whose zone contains the point. Joins split a zone off to a new
 * node, and leaves hand zones, resources and neighbours to an adjacent node. Resource lookups and
 * range queries route by the toroidal distance between hashed class coordinates and each node's
 * centroid, then spread to neighbours. Ants and range queries arrive through agentActivity and
 * each runs on its own HandlerThread; ants pick and drop resources, which makes the node and its
 * neighbours recompute centroids. Neighbours are registered as observers, and a notification with
 * a non-null argument makes each of them drop neighbours that are no longer adjacent.
 */
package fensaRix;

import agents.Ant;
import agents.Evento;
import agents.RangeQuery;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.apache.log4j.Logger;

import fensaRix.proxy.CommunicationException;
import fensaRix.proxy.Endpoint;
import fensaRix.proxy.ID;
import fensaRix.proxy.Node;
import fensaRix.proxy.Proxy;
import fensaRix.proxy.RemoteNodeInfo;
import fensaRix.proxy.URL;

/**
 * Fornisce la gestione dei metodi utilizzati per il protocollo
 * CAN -- Content Addressable Network.
 */
public class NodeImpl extends Node implements Observer, Serializable {
	private static final long serialVersionUID = 1963807932418571815L;

	public static boolean block = false;

	/**
	 * Breaks ties when a direction holds several neighbours, and picks a random direction for an
	 * empty-handed ant outside fixed-direction mode.
	 */
	protected Random random = new Random();
	/**
	 * One list per direction, so the length is 2 * dimensioni; updateDimensions rebuilds the array
	 * when an axis is added.
	 */
	protected List<Node>[] vicini = new List[2 * dimensioni];
	/**
	 * First component of the ID vector; toString shows it.
	 */
	protected int id;

	/**
	 * Elenco delle risorse gestite da questo nodo.
	 */
	public LinkedList<Risorsa> elenco_risorse;
	/**
	 * The first zone drives this node's coordinates after a split, so splitZona and leave treat
	 * its position in the list as meaningful.
	 */
	public LinkedList<Zona> zone = new LinkedList<Zona>();
	private static transient Logger logger = Logger.getLogger(NodeImpl.class);
	/**
	 * Created and set listening in the constructor; it is transient, so a deserialized copy has no
	 * endpoint.
	 */
	private transient Endpoint myEndpoint = null;

	/**
	 * The neighbour lists are filled before the endpoint starts listening, so they exist by the
	 * time the node can be reached.
	 */
	NodeImpl(ID id, URL url) {
		elenco_risorse = new LinkedList<Risorsa>();
		for (int i = 0; i < vicini.length; i++)
			vicini[i] = new LinkedList<Node>();
		nodeID = id;
		nodeURL = url;
		this.id = id.getVectorID()[0];
		myEndpoint = Endpoint.createEndpoint(this, nodeURL);
		myEndpoint.listen();
	}

	/**
	 * Accepting entries is a separate step from the listen call made in the constructor.
	 */
	final void acceptEntries() {
		myEndpoint.acceptEntries();
	}

	@Override
	public void updateDimensions() {
		if (coords.length != dimensioni) {
			double d[] = new double[dimensioni];
			for (int i = 0; i < coords.length; i++)
				d[i] = coords[i];
			d[dimensioni - 1] = 0.5;
			coords = d;
			List[] v = new List[dimensioni * 2];
			for (int i = 0; i < vicini.length; i++)
				v[i] = vicini[i];
			v[vicini.length] = new LinkedList<Node>();
			v[vicini.length + 1] = new LinkedList<Node>();
			vicini = v;
			Iterator<Zona> it = zone.iterator();
			while (it.hasNext()) {
				Zona zona = it.next();
				zona.updateDimensions();
			}
			Iterator<Risorsa> it2 = elenco_risorse.iterator();
			while (it2.hasNext()) {
				Risorsa risorsa = it2.next();
				risorsa.updateDimensions();
			}
		}
	}

	/**
	 * Calcola la dimensione di tutto lo spazio gestito dal nodo.
	 * 
	 * @return la somma delle dimensioni delle zone gestite
	 */
	@Override
	public double dimensione() {
		double ret = 0;
		Iterator<Zona> it = zone.iterator();
		while (it.hasNext())
			ret += it.next().dimensione();
		return ret;
	}

	@Override
	public double distanza(double[] punto) {
		Iterator<Zona> it = zone.iterator();
		double ret = Double.MAX_VALUE;
		while (it.hasNext()) {
			double temp = it.next().distanza(punto);
			if (temp < ret)
				ret = temp;
		}
		return ret;
	}

	@Override
	public RemoteNodeInfo trovaNodo(double punto[], int passi)
			throws CommunicationException {
		double distanza = distanza(punto);
		Node scelto = this;
		// The outer loop stops once the best distance is 0; if this node already owns the point,
		// no neighbour is queried.
		for (int i = 0; i < vicini.length && distanza > 0; i++) {
			Iterator<Node> iter = vicini[i].iterator();
			while (iter.hasNext()) {
				Node n = iter.next();
				double distNodo = n.distanza(punto);
				if (distNodo < distanza) {
					distanza = distNodo;
					scelto = n;
				}
			}
		}
		// Routing recurses on the nearest neighbour until a node whose zone contains the point
		// (distance 0) is found. If no neighbour is closer, routing ends at this node.
		if (distanza == 0 || scelto == this)
			return new RemoteNodeInfo(scelto.getURL(), scelto.getID());
		else
			return scelto.trovaNodo(punto, passi + 1);
	}

	@Override
	public void splitZona(URL url) throws CommunicationException {
		Node nuovo = Proxy.createConnection(this, url);
		Zona z;
		if (zone.size() > 1)
			z = zone.remove(1);
		else {
			Zona old = zone.getFirst();
			z = old.getSplit();
		}
		nuovo.addZone(z);
		for (int i = 0; i < dimensioni; i++) {
			coords[i] = zone.getFirst().mediaCoord(i);
			nuovo.getCoords()[i] = z.mediaCoord(i);
		}
		nuovo.copiaViciniDa(this);
		// The direction is measured from this node's first zone towards the handed-over zone, so
		// the new node lies in direction direzione as seen from here.
		int direzione = zone.getFirst().direzione(z);
		addVicino(nuovo, direzione);
		// Directions come in pairs, 2k and 2k+1, for the two senses of axis k. The new node
		// records this node on the opposite side of the pair.
		if (direzione % 2 == 0)
			nuovo.addVicino(this, direzione + 1);
		else
			nuovo.addVicino(this, direzione - 1);
		spostaRisorse(nuovo, z);

		// The argument is non-null, so observers run the pruning in update; notifyObservers with
		// no argument would be ignored.
		setChanged();
		notifyObservers("");
	}

	@Override
	public void addVicino(Node nuovo, int direzione)
			throws CommunicationException {
		if (nuovo != this && !vicini[direzione].contains(nuovo)) {
			if (!nuovo.getURL().equals(getURL()))
				vicini[direzione].add(Proxy.createConnection(this, nuovo
						.getURL()));
			else
				vicini[direzione].add(this);
			addObserver(nuovo);
		}
	}

	/**
	 * Aggiunge a se' stesso i propri vicini di n, utilizzato durante il join di
	 * un nuovo nodo. Anche n acquisisce un vicino (this).
	 * 
	 * @param n
	 *            nodo da aggiungere come vicino
	 */
	@Override
	public void copiaViciniDa(Node n) throws CommunicationException {
		for (int i = 0; i < n.getVicini().length; i++) {
			Iterator<Node> it = n.getVicini()[i].iterator();
			while (it.hasNext()) {
				Node no = it.next();
				for (int j = 0; j < vicini.length; j++) {
					if (adiacenteLungoDir(no, j))
						addVicino(no, j);
					if (j % 2 == 0)
						no.addVicino(this, j + 1);
					else
						no.addVicino(this, j - 1);
				}
			}
		}
		for (int j = 0; j < vicini.length; j++) {
			if (adiacenteLungoDir(n, j))
				addVicino(n, j);
			if (j % 2 == 0)
				n.addVicino(this, j + 1);
			else
				n.addVicino(this, j - 1);
		}
		setChanged();
		notifyObservers("");
	}

	/**
	 * True as soon as any zone of this node and any zone of n are adjacent along dir; false when
	 * either node has no zones.
	 */
	private boolean adiacenteLungoDir(Node n, int dir)
			throws CommunicationException {
		Iterator<Zona> zoneThis = zone.iterator();
		while (zoneThis.hasNext()) {
			Zona z = zoneThis.next();
			Iterator<Zona> zoneSecondoPeer = n.getZone().iterator();
			while (zoneSecondoPeer.hasNext()) {
				Zona z2 = zoneSecondoPeer.next();
				if (z.adiacenteLungoDir(z2, dir))
					return true;
			}
		}
		return false;
	}

	@Override
	public void sostituisciNodo(URL vecchio, URL nuovo)
			throws CommunicationException {
		for (int j = 0; j < vicini.length; j++) {
			ListIterator<Node> it = vicini[j].listIterator();
			while (it.hasNext()) {
				Node vicino = it.next();
				if (vicino.getURL().equals(vecchio)) {
					// No node lists itself, nor the same neighbour twice in one direction.
					Node n = nuovo.equals(getURL()) ? this : Proxy.createConnection(this, nuovo);
					if (n == this || vicini[j].contains(n))
						it.remove();
					else
						it.set(n);
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object arg) {
		if (arg == null)
			return;
		for (int i = 0; i < vicini.length; i++) {
			Iterator<Node> it = vicini[i].iterator();
			while (it.hasNext()) {
				Node n = it.next();
				try {
					if (!adiacenteLungoDir(n, i)) {
						it.remove();
						boolean still = false;
						for (int j = 0; j < vicini.length; j++)
							if (j != i && vicini[j].contains(n))
								still = true;
						if (!still)
							deleteObserver(n);
					}
				} catch (CommunicationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void spostaRisorse(Node nuovo, Zona z) {
	}

	/**
	 * Il nodo che prende una zona di questo nodo in uscita ne prende anche le risorse.
	 */
	private void cediRisorse(Node nuovo) throws CommunicationException {
		for (Risorsa r : elenco_risorse)
			r.lastOwner = nuovo;
		nuovo.copyResource(elenco_risorse);
		elenco_risorse.clear();
	}

	@Override
	public String toString() {
		return "Nodo " + id;
	}

	@Override
	public List[] aggiungiRisultati(List<Risorsa> set, int type,
			List<Integer> path, int resultsRadius)
			throws CommunicationException {
		path.add(getID().getVectorID()[0]);
		boolean trovato = false;
		Iterator<Risorsa> it = getElenco_risorse().iterator();
		while (it.hasNext()) {
			Risorsa r = it.next();
			if (r.tipo == type && !set.contains(r)) {
				set.add(r);
				trovato = true;
			}
		}
		// Each recursive result replaces ret, so later neighbours see the grown result set and
		// path.
		List[] ret = { set, path };
		if (trovato || resultsRadius > 0) {
			for (int i = 0; i < vicini.length; i++) {
				Iterator<Node> iter = vicini[i].iterator();
				while (iter.hasNext()) {
					Node p = iter.next();
					// A node already on the path, which comes back in ret[1], is not asked again.
					if (!ret[1].contains(p.getID().getVectorID()[0]))
						ret = p.aggiungiRisultati(ret[0], type, ret[1],
								resultsRadius - 1);
				}
			}
		}
		return ret;
	}

	@Override
	public void aggiungiRisultati(RangeQuery q, boolean first, int direzione)
			throws CommunicationException {
		boolean trovato = false;
		q.peersTrovati.add(this);
		Iterator<Risorsa> it = elenco_risorse.iterator();
		List<Integer> classi = new LinkedList<Integer>();
		int totClassi = 1;
		for (int i = 0; i < q.range.length; i++)
			totClassi *= q.range[i];
		for (int i = 0; i < totClassi; i++) {
			int[] cl = hash(i, q.range);
			int[] d = new int[dimensioni];
			for (int j = 0; j < dimensioni; j++)
				d[j] = (cl[j] + q.coords[j]) % latoToroideRisorse(j);
			classi.add(invHash(d));

		}
		while (it.hasNext()) {
			Risorsa r = it.next();
			if (classi.contains(r.tipo) && !q.risorse.contains(r)) {
				q.risorse.add(r);
				trovato = true;
			}
		}
		boolean done = false;
		// For each axis, diff is the forward toroidal distance from the query coordinate to the
		// centroid and diff2 the backward one. Example with side 10, centroid 8, query 2: diff =
		// (10+8-2)%10 = 6 and diff2 = (10-8+2)%10 = 4; with range 3 outside strategy 3, 6 > 2.5
		// and 4 > 0.5, so the neighbour fails.
		for (int i = 0; i < vicini.length; i++) {
			Iterator<Node> iter = vicini[i].iterator();
			while (iter.hasNext()) {
				Node p = iter.next();
				boolean ok = true;
				for (int j = 0; j < dimensioni; j++) {
					double centr = p.getCentroide()[j];
					if (queryStrategy == 1)
						centr = centroide[j];
					double diff = (latoToroideRisorse(j) + centr - q.coords[j])
							% latoToroideRisorse(j);
					double diff2 = (latoToroideRisorse(j) - centr + q.coords[j])
							% latoToroideRisorse(j);
					if (q.range[j] != 1) {
						if (queryStrategy != 3
								&& diff > q.range[j] - 0.5 && diff2 > 0.5)
							ok = false;
						else if (queryStrategy == 3
								&& diff > q.range[j] / 2.0 + 0.5
								&& diff2 > q.range[j] / 2.0 + 0.5)
							ok = false;
					} else if (diff > sc(j) / 2 + 0.5 && diff2 > sc(j) / 2 + 0.5)
						ok = false;
				}
				// A node that found matching resources forwards to every neighbour, whatever the
				// filter says.
				ok = ok || trovato;
				if (!done && ok)
					done = true;
				// Under strategy 3 the query keeps moving only along the direction it arrived in,
				// or along all directions when direzione is -1. Other strategies forward in all
				// directions and pass -1.
				boolean dir = (i == direzione || direzione == -1);
				int direz = i;
				if (queryStrategy != 3) {
					dir = true;
					direz = -1;
				}
				// first stays true only under strategy 1, so only the starting node under that
				// strategy forwards regardless of the filter. peersTrovati stops any node from
				// being visited twice.
				first = first && queryStrategy == 1;
				if ((first || ok) && dir && !q.peersTrovati.contains(p))
					p.aggiungiRisultati(q, false, direz);
			}
		}
	}

	@Override
	public double[] getCentroide() {
		return centroide;
	}

	@Override
	public double[] getCoords() {
		return coords;
	}

	@Override
	public List<Risorsa> getElenco_risorse() {
		// A copy taken under the list's lock, since ants and remote calls change the list meanwhile.
		synchronized (elenco_risorse) {
			return new LinkedList<Risorsa>(elenco_risorse);
		}
	}

	@Override
	public List<Node>[] getVicini() {
		return vicini;
	}

	@Override
	public List<Zona> getZone() {
		return zone;
	}

	/**
	 * Aggiunge una zona a quelle gestite da questo nodo.
	 * 
	 * @param z
	 *            la zona da aggiungere
	 */
	@Override
	public void addZone(Zona z) throws CommunicationException {
		zone.add(z);
	}

	@Override
	public void copyResource(LinkedList<Risorsa> lista)
			throws CommunicationException {
		synchronized (elenco_risorse) {
			elenco_risorse.addAll(lista);
		}
	}

	@Override
	public void rimuoviRisorsa(Risorsa r) throws CommunicationException {
		synchronized (elenco_risorse) {
			elenco_risorse.remove(r);
		}
	}

	@Override
	public void sendAgent(Evento evento) throws CommunicationException {
		throw new IllegalStateException(
				"L'agente va spedito ad un proxy, non ad un'implementazione del nodo.");
	}

	@Override
	public void ping() throws CommunicationException {
	}

	@Override
	public void acquireZone(Zona zona) throws CommunicationException {
		Zona merge = null;
		double dimensione = Double.MAX_VALUE;
		Iterator<Zona> iterZona = getZone().iterator();
		while (merge == null && iterZona.hasNext()) {
			Zona z = iterZona.next();
			if (z.mergeable(zona) != -1 && z.dimensione() < dimensione) {
				merge = z;
				dimensione = z.dimensione();
			}
		}
		Zona.fondiZone(zona, merge);
	}

	/**
	 * Invocato dall'utente per chiedere il leave di questo peer dalla rete.
	 * 
	 * @throws CommunicationException
	 */
	@Override
	public void leave() throws CommunicationException {
		Iterator<Zona> it = zone.iterator();
		while (it.hasNext()) {
			Zona zona = it.next();
			boolean merged = false;

			for (int i = 0; i < vicini.length && !merged; i++) {
				Zona merge = null;
				Node scelto = null;
				Iterator<Node> iter = vicini[i].iterator();
				double dimensione = Double.MAX_VALUE;
				while (iter.hasNext() && !merged) {
					Node n = iter.next();
					Iterator<Zona> iterZona = n.getZone().iterator();
					while (merge == null && iterZona.hasNext()) {
						Zona z = iterZona.next();
						if (z.mergeable(zona) != -1
								&& z.dimensione() < dimensione) {
							merge = z;
							scelto = n;
							dimensione = z.dimensione();
						}
					}
					if (scelto != null) {
						scelto.acquireZone(zona);
					}
					if (merge != null) {

						for (int x = 0; x < vicini.length; x++) {
							Iterator<Node> iter2 = vicini[x].iterator();
							while (iter2.hasNext()) {
								Node node = iter2.next();
								node.sostituisciNodo(getURL(), scelto.getURL());
							}
						}
						spostaRisorse(n, zona);
						cediRisorse(n);
						// Removing through the iterator keeps the zone loop valid while it
						// shrinks.
						it.remove();
						n.copiaViciniDa(this);
						for (int j = 0; j < vicini.length; j++) {
							Iterator<Node> iter2 = vicini[j].iterator();
							while (iter2.hasNext())
								n.addVicino(iter2.next(), j);
						}
						merged = true;
					}
				}
			}
			if (!merged) {
				// nessuna fusione possibile: la zona va al vicino piu' piccolo
				double dimMin = Double.MAX_VALUE;
				Node scelto = null;
				for (int i = 0; i < vicini.length; i++) {
					Iterator<Node> iter = vicini[i].iterator();
					while (iter.hasNext()) {
						Node n = iter.next();
						if (n.dimensione() < dimMin) {
							dimMin = n.dimensione();
							scelto = n;
						}
					}
				}
				// When this node has no neighbours, the zone is kept.
				if (scelto != null) {
					scelto.addZone(zona);
					spostaRisorse(scelto, zona);
					cediRisorse(scelto);
					it.remove();
					for (int x = 0; x < vicini.length; x++) {
						Iterator<Node> iter2 = vicini[x].iterator();
						while (iter2.hasNext()) {
							Node node = iter2.next();
							node.sostituisciNodo(getURL(), scelto.getURL());
						}
					}
					scelto.copiaViciniDa(this);
					for (int j = 0; j < vicini.length; j++) {
						Iterator<Node> iter2 = vicini[j].iterator();
						while (iter2.hasNext()) {
							scelto.addVicino(iter2.next(), j);
						}
					}
				}
			}
		}

		setChanged();
		notifyObservers("");
	}

	/**
	 * Richiede a zone distribuite di risorse del tipo "type"
	 * 
	 * @param type
	 *            tipo di risorsa
	 * @param path
	 *            - non necessario nel caso di chiamata da utente
	 * @param ret
	 *            - non necessario nel caso di chiamata da utente
	 * @return le risorse trovate
	 * @throws CommunicationException
	 */
	@Override
	public final List<Risorsa> lookup(int type, List<Integer> path,
			List<Risorsa> ret) throws CommunicationException {
		path.add(getID().getVectorID()[0]);
		int[] queryCoords = NodeImpl.hash(type);
		Node scelto = this;
		double distanza = 0;
		for (int i = 0; i < dimensioni; i++) {
			double lato = latoToroideRisorse(i);
			distanza = distanza
					+ (Math
							.min((queryCoords[i] - centroide[i] + lato) % lato,
									(centroide[i] - queryCoords[i] + lato)
											% lato) / lato);
		}
		for (int i = 0; i < vicini.length; i++) {
			Iterator<Node> it = vicini[i].iterator();

			while (it.hasNext()) {
				Node p = it.next();
				double temp = 0;
				for (int j = 0; j < dimensioni; j++) {
					double lato = latoToroideRisorse(j);
					temp = temp
							+ (Math.min(
									(queryCoords[j] - p.getCentroide()[j] + lato)
											% lato,
									(p.getCentroide()[j] - queryCoords[j] + lato)
											% lato) / lato);
				}
				if (temp < distanza) {
					distanza = temp;
					scelto = p;
				}
			}
		}
		Iterator<Risorsa> it = getElenco_risorse().iterator();
		while (it.hasNext()) {
			Risorsa r = it.next();
			if (r.tipo == type && !ret.contains(r)) {
				ret.add(r);
			}
		}
		if (scelto == this) {
			return aggiungiRisultati(ret, type, path, resultsRadius)[0];
		} else
			return scelto.lookup(type, path, ret);

	}

	/**
	 * Handles one event per thread, so slow hops such as the ants' one-second sleep do not hold up
	 * the caller of agentActivity.
	 */
	private class HandlerThread extends Thread {
		Evento ev;

		public HandlerThread(Evento ev) {
			this.ev = ev;
		}

		@Override
		public void run() {
			try {
				if (!(ev instanceof Ant)) {
					if (ev instanceof RangeQuery) {
						RangeQuery q = (RangeQuery) ev;
						// A query that comes back to its sender already marked found ends here:
						// the sender logs the resources found for each class of the range.
						if (q.sender == NodeImpl.this && q.found) {
							int totClassi = 1;
							for (int i = 0; i < q.range.length; i++)
								totClassi *= q.range[i];
							for (int i = 0; i < totClassi; i++) {
								int[] cl = NodeImpl.hash(i, q.range);
								int[] d = new int[NodeImpl.dimensioni];
								for (int j = 0; j < NodeImpl.dimensioni; j++)
									d[j] = (cl[j] + q.coords[j])
											% NodeImpl.latoToroideRisorse(j);
								int classe = NodeImpl.invHash(d);
								List<Integer> codici = new LinkedList<Integer>();
								for (Risorsa r : q.risorse)
									if (r.tipo == classe)
										codici.add(r.codice);
								logger.info(NodeImpl.this + ": range query, classe " + classe
										+ ": risorse " + codici);
							}
							logger.info(NodeImpl.this + ": range query, passi " + q.passi);
							return;
						}
						// Routing to the landing node uses the same centroid distance as lookup,
						// and matches are collected at every hop along the way.
						q.path.add(NodeImpl.this);
						int[] queryCoords = NodeImpl.hash(q.classeRisorsa);
						Node scelto = NodeImpl.this;
						double distanza = 0;
						for (int i = 0; i < NodeImpl.dimensioni; i++) {
							double lato = NodeImpl.latoToroideRisorse(i);
							distanza = distanza
									+ (Math
											.min(
													(queryCoords[i]
															- NodeImpl.this.centroide[i] + lato)
															% lato,
													(NodeImpl.this.centroide[i]
															- queryCoords[i] + lato)
															% lato) / lato);
						}
						for (int i = 0; i < NodeImpl.this.vicini.length; i++) {
							Iterator<Node> it = NodeImpl.this.vicini[i]
									.iterator();

							while (it.hasNext()) {
								Node p = it.next();
								double temp = 0;
								for (int j = 0; j < NodeImpl.dimensioni; j++) {
									double lato = NodeImpl
											.latoToroideRisorse(j);
									temp = temp
											+ (Math
													.min(
															(queryCoords[j]
																	- p.getCentroide()[j] + lato)
																	% lato,
															(p
																	.getCentroide()[j]
																	- queryCoords[j] + lato)
																	% lato)
													/ lato);
								}
								if (temp < distanza) {
									distanza = temp;
									scelto = p;
								}
							}
						}

						List<Integer> classi = new LinkedList<Integer>();
						Iterator<Risorsa> it = NodeImpl.this.getElenco_risorse()
								.iterator();
						int totClassi = 1;
						for (int i = 0; i < q.range.length; i++)
							totClassi *= q.range[i];
						for (int i = 0; i < totClassi; i++) {
							int[] cl = NodeImpl.hash(i, q.range);
							int[] d = new int[NodeImpl.dimensioni];
							for (int j = 0; j < NodeImpl.dimensioni; j++)
								d[j] = (cl[j] + q.coords[j])
										% NodeImpl.latoToroideRisorse(j);
							classi.add(NodeImpl.invHash(d));

						}
						while (it.hasNext()) {
							Risorsa r = it.next();
							if (classi.contains(r.tipo) && !q.risorse.contains(r)) {
								q.risorse.add(r);
							}
						}
						// When no neighbour's centroid is closer than this node's, this node is
						// where the query lands. The range search starts from here, and the query
						// is then handed back to its sender, which may be this node, with found set.
						if (scelto == NodeImpl.this) {
							NodeImpl.this.aggiungiRisultati(q, true, -1);
							q.found = true;
							q.sender.agentActivity(q);
							return;
						}
						// passi counts the hops made before landing; the query moves on through
						// the proxy's sendAgent.
						q.passi++;
						scelto.sendAgent(q);
						return;
					} else
						throw new RuntimeException("Agente non riconosciuto "
								+ ev.getClass());
				} else {
					// An ant whose dead_time has passed is neither handled nor forwarded, so it
					// ends here. Each live hop first waits one second, then waits further while
					// Peer.block is set.
					final Ant e = (Ant) ev;
					if (Calendar.getInstance().before(e.dead_time)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						while (Peer.block) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
						logger.info(e);
						// Drop phase for a loaded ant. Each carried resource is tried in turn, and
						// at most one is dropped, with Pd = (f/(kd+f))^2. Example with kd = 0.2: f
						// = 0.8 gives (0.8/1.0)^2 = 0.64, so resources similar to this node's
						// centroid are dropped more often.
						if (e.risorse.size() > 0) {
							boolean dropped = false;
							logger.info("------Drop------");
							logger.info("Peer = " + NodeImpl.this);
							Iterator<Risorsa> itt = e.risorse.listIterator(0);
							while (itt.hasNext() && dropped == false) {
								Risorsa rc = itt.next();
								double f = calcolaF(rc, e);
								logger.info("Risorsa = " + rc.tipo + " -------> f = " + f);
								double Pd = Math.pow(f / (kd + f), 2);
								double valore = Math.random();
								logger.info("Pd=" + Pd + " valore=" + valore);
								if (valore < Pd) {
									dropped = true;
									// A drop moves the resource here under the list lock, removes
									// it from the ant and from its previous owner, and makes this
									// node the new owner.
									synchronized (NodeImpl.this.elenco_risorse) {
										NodeImpl.this.elenco_risorse.add(rc);
									}
									e.risorse.remove(rc);
									rc.lastOwner.rimuoviRisorsa(rc);
									rc.picked = false;
									rc.lastOwner = NodeImpl.this;
								}
							}
							// Neighbours recompute too, because each centroid is computed over the
							// node's own resources and those of its neighbours.
							if (dropped)
								calcolaCentroide();
							for (int j = 0; j < vicini.length; j++) {
								Iterator<Node> it = vicini[j].iterator();
								while (it.hasNext()) {
									Node n = it.next();
									n.calcolaCentroide();
								}
							}
						} else if (e.risorse.size() == 0) {
							// Pick phase, only for an empty-handed ant and at most one resource
							// per visit. A picked resource stays in this node's list with picked
							// set, so distMin skips it; it leaves the list only when its owner is
							// told to remove it on a later drop.
							boolean picked = false;
							logger.info("------Pick------");
							logger.info("Peer = " + NodeImpl.this);
							// One ant at a time picks here, so no two ants take the same resource.
							synchronized (NodeImpl.this) {
								Iterator<Risorsa> itt = NodeImpl.this.getElenco_risorse()
										.listIterator(0);
								while (itt.hasNext() && picked == false) {
									Risorsa rc = itt.next();
									if (rc.picked == false) {
										// An even direction is the positive sense of axis
										// direction/2. Example with side 10, centroid 3 and
										// resource at 6: the forward distance (6-3+10)%10 = 3 is
										// below 5, so the resource lies ahead for a
										// positive-moving ant.
										boolean dirPositiva = e.direction % 2 == 0;
										int dim = e.direction / 2;
										double lato = latoToroideRisorse(dim);
										// in modalita' 0 si raccolgono solo le risorse
										// che stanno nel verso di marcia dell'agente
										if (agentMode != Ant.FIXED_DIRECTION
												|| ((dirPositiva && ((rc.coords[dim]
														- centroide[dim] + lato) % lato < (lato / 2.0))) || (!dirPositiva && ((centroide[dim]
														- rc.coords[dim] + lato)
														% lato < (lato / 2.0))))) {
											double f = calcolaF(rc, e);
											logger.info("Risorsa = " + rc.tipo
													+ " -------> f = " + f);
											// Pp = (kp/(kp+f))^2 falls as f rises, so resources
											// far from this node's centroid are the likeliest to
											// be picked.
											double Pp = Math.pow(
													kp / (kp + f), 2);

											double valore = Math.random();
											logger.info("Pp=" + Pp + " valore="
													+ valore);
											if (valore < Pp) {
												logger.info("OK #Picked risorsa di tipo " + rc.tipo);
												picked = true;
												e.risorse.add(rc);
												rc.picked = true;
												calcolaCentroide();
											}
										}
									}
								}
							}
						}
						// In fixed-direction mode the ant keeps its direction. With no neighbour
						// there it is handed back to this node; with several neighbours one is
						// chosen at random.
						if (agentMode == Ant.FIXED_DIRECTION) {
							if (vicini[e.direction].size() == 0) {
								agentActivity(e);
							} else if (vicini[e.direction].size() == 1) {
								vicini[e.direction].get(0).agentActivity(e);
							} else {
								vicini[e.direction].get(
										random
												.nextInt(vicini[e.direction]
														.size())
										).agentActivity(e);
							}
						} else {
							if (e.risorse.size() == 0) {
								int dir = random.nextInt(2 * dimensioni);
								if (vicini[dir].size() == 0) {
									agentActivity(e);
								} else if (vicini[dir].size() == 1) {
									vicini[dir].get(0).agentActivity(e);
								} else {
									vicini[dir].get(
											random
													.nextInt(vicini[dir].size()))
											.agentActivity(e);
								}
							} else {
								// A loaded ant heads along the axis where its first resource is
								// farthest from this centroid relative to the side. The scan
								// starts at a random axis, and >= lets later axes in that order
								// win ties. The sense is positive when the forward distance is
								// under half the side. Example with side 10, centroid 2 and
								// resource at 8: (8-2+10)%10 = 6 is not below 5, so the ant takes
								// the odd, negative direction, where the distance is 4.
								Risorsa r = e.risorse.get(0);
								double[] distanze = new double[dimensioni];
								for (int i = 0; i < dimensioni; i++) {
									double lato = latoToroideRisorse(i);
									distanze[i] = (Math
											.min(
													(centroide[i]
															- r.coords[i] + lato)
															% lato,
													(r.coords[i]
															- centroide[i] + lato)
															% lato) / lato);
								}
								// dimensione di massima distanza, partendo da un
								// indice casuale per non favorire la prima
								int dirScelta = -1;
								double maxDist = -1;
								int modulo = random.nextInt(dimensioni);
								for (int j = 0; j < dimensioni; j++) {
									int x = (j + modulo) % dimensioni;
									if (distanze[x] >= maxDist) {
										maxDist = distanze[x];
										dirScelta = x;
									}
								}
								double lato = latoToroideRisorse(dirScelta);
								if ((r.coords[dirScelta] - centroide[dirScelta] + lato)
										% lato < (lato / 2.0))
									dirScelta = dirScelta * 2;
								else
									dirScelta = dirScelta * 2 + 1;
								if (vicini[dirScelta].size() == 0) {
									agentActivity(e);
								} else if (vicini[dirScelta].size() == 1) {
									vicini[dirScelta].get(0).agentActivity(e);
								} else {
									vicini[dirScelta].get(
											random
													.nextInt(vicini[dirScelta]
															.size()))
											.agentActivity(e);
								}
							}
						}
					}
				}
			} catch (CommunicationException e) {
				logger.error(e);
			}
		}

	}

	@Override
	public synchronized void agentActivity(Evento ev)
			throws CommunicationException {
		new HandlerThread(ev).start();
	}

	/**
	 * Sums the toroidal distances along one axis from d to every unpicked resource, first in the
	 * given list and then in this node's own list. Example with side 10, d = 1 and a coordinate of
	 * 9: min(8, 2) = 2.
	 */
	double distMin(int dimensione, double d, LinkedList<Risorsa> risorseVicini) {
		double temp = 0;
		Iterator<Risorsa> it = risorseVicini.iterator();
		double lato = latoToroideRisorse(dimensione);
		while (it.hasNext()) {
			Risorsa r = it.next();
			if (r.picked == false) {
				if (r.coords.length != dimensioni)
					r.updateDimensions();
				temp += Math.min((r.coords[dimensione] - d + lato) % lato,
						(d - r.coords[dimensione] + lato) % lato);
			}
		}
		it = getElenco_risorse().iterator();
		while (it.hasNext()) {
			Risorsa r = it.next();
			if (r.picked == false)
				temp += Math.min((r.coords[dimensione] - d + lato) % lato,
						(d - r.coords[dimensione] + lato) % lato);
		}
		return temp;
	}

	/**
	 * Narrows an interval towards the position with the smallest distMin. It compares the quarter,
	 * half and three-quarter points and returns the midpoint once all three differ by less than
	 * 2^-5; otherwise it recenters on the better quarter with half the width. Example on [0, 10]:
	 * it tests 2.5, 5 and 7.5, and if 2.5 wins the next interval is [0, 5].
	 */
	double valuta(int dimensione, double y1, double y2,
			LinkedList<Risorsa> risorseVicini) {
		double media = y1 + (y2 - y1) / 2;
		double scarto = (y2 - y1) / 4;
		double un_quarto = media - scarto;
		double tre_quarti = media + scarto;
		double dA = distMin(dimensione, un_quarto, risorseVicini);
		double dB = distMin(dimensione, tre_quarti, risorseVicini);
		double dX = distMin(dimensione, media, risorseVicini);
		if (Math.abs(dA - dB) < Math.pow(2, -5)
				&& Math.abs(dA - dX) < Math.pow(2, -5))
			return media;
		if (dA < dB)
			return valuta(dimensione, un_quarto - scarto, un_quarto + scarto,
					risorseVicini);
		else
			return valuta(dimensione, tre_quarti - scarto,
					tre_quarti + scarto, risorseVicini);
	}

	@Override
	public synchronized void calcolaCentroide() throws CommunicationException {
		LinkedList<Risorsa> risorseVicini = new LinkedList<Risorsa>(
				getElenco_risorse());
		LinkedList<Node> neighbors = new LinkedList<Node>();
		for (int i = 0; i < vicini.length; i++) {
			Iterator<Node> it = vicini[i].iterator();
			while (it.hasNext()) {
				Node nodo = it.next();
				if (!neighbors.contains(nodo)) {
					neighbors.add(nodo);
					risorseVicini.addAll(nodo.getElenco_risorse());
				}
			}
		}
		if (risorseVicini.size() + elenco_risorse.size() > 0) {
			for (int i = 0; i < centroide.length; i++) {
				centroide[i] = valuta(i, 0, latoToroideRisorse(i),
						risorseVicini);
			}
		} else {
			for (int i = 0; i < centroide.length; i++) {
				centroide[i] = 0;
			}
		}
		setChanged();
		notifyObservers();
	}

	/**
	 * Returns 1 minus a normalized toroidal distance between the resource and this centroid, so
	 * values near 1 mean a resource lies close to the centroid. Fixed-direction mode uses only the
	 * ant's axis over half its side; for example, with side 10 and a distance of 2 this gives 1 -
	 * 2/5 = 0.6. Manhattan mode averages the per-axis ratios, and highest-distance mode uses the
	 * largest per-axis distance.
	 */
	public double calcolaF(Risorsa r, Ant ant) {
		r.updateDimensions();
		double num = 0, den = 0;
		if (agentMode == Ant.FIXED_DIRECTION) {
			double lato = latoToroideRisorse(ant.direction / 2);
			num = Math.min(
					(r.coords[ant.direction / 2] - centroide[ant.direction / 2] + lato)
							% lato,
					(centroide[ant.direction / 2] - r.coords[ant.direction / 2] + lato)
							% lato);
			den = (lato / 2.0);
		} else if (agentMode == Ant.MANHATTAN_DISTANCE) {
			double[] dist = new double[dimensioni];
			for (int i = 0; i < dimensioni; i++) {
				double lato = latoToroideRisorse(i);
				dist[i] = Math.min((r.coords[i] - centroide[i] + lato) % lato,
						(centroide[i] - r.coords[i] + lato) % lato);
				num += dist[i] / (lato / 2.0);
			}
			den = dimensioni;
		} else if (agentMode == Ant.HIGHEST_DISTANCE) {
			double maxDist = -1;
			for (int i = 0; i < dimensioni; i++) {
				double lato = latoToroideRisorse(i);
				double dist = Math
						.min((r.coords[i] - centroide[i] + lato) % lato,
								(centroide[i] - r.coords[i] + lato) % lato);
				if (dist > maxDist) {
					maxDist = dist;
					den = (lato / 2.0);
				}
			}
			num = maxDist;
		}
		return 1 - (num / den);
	}

	/**
	 * Divides the axis side by the dimensioni-th root of N_peer and truncates; for example, side
	 * 16 with 16 peers in 2 dimensions gives 4. It is used as the window for axes whose range is 1
	 * in the range-query filter.
	 */
	private int sc(int dim) {
		return (int) (latoToroideRisorse(dim) / Math.pow(N_peer,
				(double) 1 / dimensioni));
	}

}
