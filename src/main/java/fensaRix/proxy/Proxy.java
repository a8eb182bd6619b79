package fensaRix.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

import org.apache.log4j.Logger;

import agents.Evento;
import agents.RangeQuery;
import fensaRix.Risorsa;
import fensaRix.Zona;

/**
 * Stands for the node at a URL: each call is sent over TCP to that node's Endpoint and carried out
 * there. Nodes inside a call or a reply travel as references, never as copies.
 */
public final class Proxy extends Node {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(Proxy.class);

	/**
	 * The type of a Request is the index of the called method in this list.
	 */
	static final List<String> METHODS = Arrays.asList("getID", "ping", "agentActivity",
			"copyResource", "dimensione", "getCoords", "getCentroide", "calcolaCentroide", "getVicini",
			"splitZona", "getZone", "addZone", "addVicino", "trovaNodo", "copiaViciniDa", "distanza",
			"getElenco_risorse", "updateDimensions", "aggiungiRisultati", "leave", "acquireZone",
			"lookup", "sostituisciNodo", "update", "rimuoviRisorsa");

	// One proxy per source node and URL
	private static final Map<Node, Map<URL, Proxy>> proxies = new HashMap<Node, Map<URL, Proxy>>();

	/**
	 * The node that replies are resolved against. It is not sent, since a proxy itself travels as
	 * a Reference.
	 */
	private final transient Node source;

	private Proxy(Node source, URL url) {
		this.source = source;
		setNodeURL(url);
	}

	/**
	 * Returns the node at url as seen from source, asking that node for its ID the first time.
	 * 
	 * @throws CommunicationException if the node cannot be reached.
	 */
	public static Node createConnection(Node source, URL url) throws CommunicationException {
		// Two threads may both build a proxy here, but cached keeps the first one stored and
		// returns it to both.
		Proxy proxy = cached(source, url, null);
		if (proxy == null) {
			proxy = new Proxy(source, url);
			// A proxy is stored only after getID has answered, so the cache never holds one
			// without an ID.
			proxy.setNodeID((ID) proxy.invoke("getID"));
			proxy = cached(source, url, proxy);
		}
		return proxy;
	}

	/**
	 * The node that a reference names, as seen from local: local itself, or a proxy.
	 */
	static Node resolve(Node local, Reference reference) {
		// A reference to the local node's own URL is that node itself, so a call never goes back
		// to its own node over TCP.
		if (reference.url.equals(local.getURL()))
			return local;
		Proxy proxy = cached(local, reference.url, null);
		if (proxy == null) {
			proxy = new Proxy(local, reference.url);
			// Unlike createConnection, this makes no network call: the ID travels in the
			// reference.
			proxy.setNodeID(reference.id);
			proxy = cached(local, reference.url, proxy);
		}
		return proxy;
	}

	/**
	 * Synchronized on the class. If made is given and nothing is stored for the pair yet, made is
	 * stored. Always returns the proxy stored for the pair.
	 */
	private static synchronized Proxy cached(Node source, URL url, Proxy made) {
		Map<URL, Proxy> bySource = proxies.get(source);
		if (bySource == null)
			proxies.put(source, bySource = new HashMap<URL, Proxy>());
		if (made != null && !bySource.containsKey(url))
			bySource.put(url, made);
		return bySource.get(url);
	}

	private Object invoke(String method, Serializable... parameters) throws CommunicationException {
		Request request = new Request(METHODS.indexOf(method), UUID.randomUUID().toString());
		request.setParameters(parameters);
		// One connection per call, closed once the reply has been read.
		try (Socket socket = new Socket(getURL().getHost(), getURL().getPort())) {
			ObjectOutputStream out = new Output(socket.getOutputStream());
			out.writeObject(request);
			out.flush();
			// Nodes in the reply resolve as seen from source, so the local node comes back as
			// itself.
			Response response = (Response) new Input(socket.getInputStream(), source).readObject();
			// A failure raised on the remote node is rethrown here, with that failure as the
			// cause.
			if (response.failure != null)
				throw new CommunicationException(method + " failed on " + getURL() + ": " + response.failure,
						response.failure);
			return response.result;
		} catch (IOException | ClassNotFoundException e) {
			throw new CommunicationException("Cannot reach " + getURL() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void ping() throws CommunicationException {
		invoke("ping");
	}

	@Override
	public void sendAgent(Evento e) throws CommunicationException {
		// Sending an agent to a remote node is the same call as running it there.
		invoke("agentActivity", e);
	}

	@Override
	public void agentActivity(Evento e) throws CommunicationException {
		invoke("agentActivity", e);
	}

	@Override
	public void copyResource(LinkedList<Risorsa> lista) throws CommunicationException {
		invoke("copyResource", lista);
	}

	@Override
	public void rimuoviRisorsa(Risorsa r) throws CommunicationException {
		invoke("rimuoviRisorsa", r);
	}

	@Override
	public double dimensione() throws CommunicationException {
		// The remote double comes back boxed.
		return (Double) invoke("dimensione");
	}

	@Override
	public double[] getCoords() throws CommunicationException {
		return (double[]) invoke("getCoords");
	}

	@Override
	public double[] getCentroide() throws CommunicationException {
		return (double[]) invoke("getCentroide");
	}

	@Override
	public void calcolaCentroide() throws CommunicationException {
		invoke("calcolaCentroide");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Node>[] getVicini() throws CommunicationException {
		return (List<Node>[]) invoke("getVicini");
	}

	@Override
	public void splitZona(URL url) throws CommunicationException {
		invoke("splitZona", url);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Zona> getZone() throws CommunicationException {
		return (List<Zona>) invoke("getZone");
	}

	@Override
	public void addZone(Zona zone) throws CommunicationException {
		invoke("addZone", zone);
	}

	@Override
	public void addVicino(Node nuovo, int direzione) throws CommunicationException {
		invoke("addVicino", nuovo, direzione);
	}

	@Override
	public RemoteNodeInfo trovaNodo(double[] punto, int passi) throws CommunicationException {
		return (RemoteNodeInfo) invoke("trovaNodo", punto, passi);
	}

	@Override
	public void copiaViciniDa(Node n) throws CommunicationException {
		invoke("copiaViciniDa", n);
	}

	@Override
	public double distanza(double[] punto) throws CommunicationException {
		return (Double) invoke("distanza", punto);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Risorsa> getElenco_risorse() throws CommunicationException {
		return (List<Risorsa>) invoke("getElenco_risorse");
	}

	/**
	 * This method declares no checked exception, so a failure is only logged and the call returns
	 * normally.
	 */
	@Override
	public void updateDimensions() {
		try {
			invoke("updateDimensions");
		} catch (CommunicationException e) {
			logger.error(e.getMessage());
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List[] aggiungiRisultati(List<Risorsa> set, int type,
			List<Integer> path, int resultsRadius) throws CommunicationException {
		// The casts are checked only at run time; a list that is not Serializable fails when it is
		// written.
		return (List[]) invoke("aggiungiRisultati", (Serializable) set, type,
				(Serializable) path, resultsRadius);
	}

	/**
	 * What the remote node adds to the query comes back into q.
	 */
	@Override
	public void aggiungiRisultati(RangeQuery q, boolean first, int direzione)
			throws CommunicationException {
		// For a void call the remote side returns the parameters; index 0 is the query as it
		// stands after the call there.
		RangeQuery after = (RangeQuery) ((Object[]) invoke("aggiungiRisultati", q, first,
				direzione))[0];
		// The query that came back is a different object, so its contents are copied into the
		// caller's q.
		q.risorse.clear();
		q.risorse.addAll(after.risorse);
		q.peersTrovati.clear();
		q.peersTrovati.addAll(after.peersTrovati);
	}

	@Override
	public void leave() throws CommunicationException {
		invoke("leave");
	}

	@Override
	public void acquireZone(Zona newZone) throws CommunicationException {
		invoke("acquireZone", newZone);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Risorsa> lookup(int type, List<Integer> path, List<Risorsa> ret)
			throws CommunicationException {
		return (List<Risorsa>) invoke("lookup", type, (Serializable) path, (Serializable) ret);
	}

	@Override
	public void sostituisciNodo(URL vecchio, URL nuovo) throws CommunicationException {
		invoke("sostituisciNodo", vecchio, nuovo);
	}

	/**
	 * Passes the notification on to the remote node; a node that cannot be reached is logged, so
	 * that a departed neighbour does not break the one notifying.
	 */
	@Override
	public void update(Observable o, Object arg) {
		try {
			// The Observable is sent as null; only the argument travels.
			invoke("update", null, (Serializable) arg);
		} catch (CommunicationException e) {
			logger.warn(e.getMessage());
		}
	}

	/**
	 * What a node travels as.
	 */
	static final class Reference implements Serializable {
		/**
		 * Holds both URL and ID, so resolving it needs no network call.
		 */
		private static final long serialVersionUID = 1L;

		final URL url;

		final ID id;

		Reference(Node node) {
			url = node.getURL();
			id = node.getID();
		}
	}

	/**
	 * Writes every node as a Reference.
	 */
	static final class Output extends ObjectOutputStream {

		Output(OutputStream out) throws IOException {
			super(out);
			// Without this, replaceObject is never called.
			enableReplaceObject(true);
		}

		@Override
		protected Object replaceObject(Object obj) {
			// Proxies are Nodes too, so a proxy travels as the node it stands for.
			return obj instanceof Node ? new Reference((Node) obj) : obj;
		}
	}

	/**
	 * Reads every Reference as the node it names, seen from the local node.
	 */
	static final class Input extends ObjectInputStream {

		private final Node local;

		Input(InputStream in, Node local) throws IOException {
			super(in);
			// Without this, resolveObject is never called.
			enableResolveObject(true);
			this.local = local;
		}

		@Override
		protected Object resolveObject(Object obj) {
			return obj instanceof Reference ? resolve(local, (Reference) obj) : obj;
		}
	}
}
