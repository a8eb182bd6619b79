/*
 * Peer wraps one local NodeImpl and drives its life cycle: URL and ID are set first, then a create
 * or join builds localNode, places it in the coordinate space and starts an Ant agent. After that,
 * insert, lookup, retrieve, remove and range queries all act on that same localNode. Once
 * localNode exists, setURL, setID, create and join all throw, so the call order is: configure,
 * then connect once. The number of dimensions and the agent lifetime come from the system
 * properties "dimensions" and "agentTimeInSeconds", read when the class loads.
 */
package fensaRix;

import agents.Ant;
import agents.RangeQuery;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.apache.log4j.Logger;

import fensaRix.proxy.CommunicationException;
import fensaRix.proxy.ID;
import fensaRix.proxy.Node;
import fensaRix.proxy.Proxy;
import fensaRix.proxy.URL;

public class Peer extends Observable implements CAN {

	private static Logger logger = Logger.getLogger(Peer.class);
	private HashFunction hashFunction = HashFunction.getHashFunction();
	private URL localURL;
    private ID localID;    
    
public static boolean block=false;
   public NodeImpl localNode;
	
	/**
	 * Integer.parseInt throws NumberFormatException when the property is absent, so the class
	 * cannot load without -Ddimensions.
	 */
	protected static final int dimensioni = Integer.parseInt(System.getProperty("dimensions"));
	/**
	 * Number of resource types as 2 to the power of the dimensions, e.g. 3 dimensions give 8.
	 */
	protected static final int tipi_risorse = (int) Math.pow(2, dimensioni);
	

	protected static final int agentTimeInSeconds = Integer.parseInt(System.getProperty("agentTimeInSeconds"));
	private static final long serialVersionUID = 1L;
	

	/**
	 * Widens the protected Observable.setChanged to public so code outside the subclass can mark
	 * this peer as changed before notifying observers.
	 */
	@Override
	public void setChanged() {
		super.setChanged();
	}
	

	/**
	 * Crea l'ant e la inserisce nella rete.
	 * @throws CommunicationException 
	 */
	public void createAnt() throws CommunicationException {
		Ant e = new Ant();

		// The ant's dead_time is now plus agentTimeInSeconds; with 30 it expires thirty seconds
		// after creation.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.SECOND, agentTimeInSeconds);
		e.dead_time = end;
		e.direction = -1;
		// In fixed-direction mode, the node id picks one of 2*dimensioni directions, two per axis;
		// e.g. id 7 with 3 dimensions gives 7 % 6 = 1.
		if (Node.agentMode == Ant.FIXED_DIRECTION)
			e.direction = localNode.id % (2 * Peer.dimensioni);
		localNode.agentActivity(e);
	}
	
	public void createRangeQuery(int classeRisorsa,int[] coords,int[] range) throws CommunicationException{
		// The query starts at the local node, recorded as sender, and is handed over through
		// agentActivity like an ant.
		RangeQuery r = new RangeQuery();
		r.classeRisorsa=classeRisorsa;
		r.coords=coords;
		r.sender=localNode;
		// r.range shares the caller's array.
		r.range=range;

		localNode.agentActivity(r);
	}

	/**
	 * Aggiorna le dimensioni del nodo, portando il centroide a 0.5 nell'ultima dimensione.
	 * @throws CommunicationException
	 */
	public void updateDimensions() throws CommunicationException {
		// The node adapts its own data first; then the old centroid is copied into an array of the
		// current length, which must be at least as long as the old one.
		localNode.updateDimensions();
		double[] d = new double[dimensioni];
		for(int i=0;i<localNode.centroide.length;i++)
			d[i]=localNode.centroide[i];
		// The new last axis starts at 0.5, the middle of the unit range [0,1].
		d[dimensioni-1]=0.5;
		localNode.centroide=d;
		localNode.calcolaCentroide();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Peer))
			return false;
		Peer pc = (Peer) other;
		// Peers are equal when their nodes have the same numeric id, whatever their URL.
		if (pc.localNode.id == localNode.id)
			return true;
		else
			return false;
	}
	
	

	/**
	 * Orders resources by summed wrap-around distance to the node's centroid, nearest first; on an
	 * axis of side 8, centroid 1 and coordinate 7 give min(6, 2) = 2.
	 */
	public int compare(Risorsa r1, Risorsa r2) {
		double dist1 = 0, dist2 = 0;
		for (int i = 0; i < Peer.dimensioni; i++) {
			double lato = Node.latoToroideRisorse(i);
			dist1 += Math.min((r1.coords[i] - localNode.centroide[i] + lato) % lato, (localNode.centroide[i] - r1.coords[i] + lato) % lato);
			dist2 += Math.min((r2.coords[i] - localNode.centroide[i] + lato) % lato, (localNode.centroide[i] - r2.coords[i] + lato) % lato);
		}
		if (dist1 < dist2) {
			return -1;
		} else if (dist2 < dist1) {
			return 1;
		} else {
			return 0;
		}
	}

	public int compareTo(Peer p) {
		// Lexicographic comparison of the node coordinates: the first differing axis decides.
		for (int i = 0; i < localNode.coords.length; i++) {
			if (localNode.coords[i] < p.localNode.coords[i])
				return -1;
			if (localNode.coords[i] > p.localNode.coords[i])
				return 1;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see CAN#leave()
	 */
	public final synchronized void leave() throws CommunicationException {
		// Leaving when never connected does nothing.
		if (localNode == null)
			return;
		
		localNode.leave();
		localNode=null;
		// Ends the whole JVM after leaving, so nothing after a successful leave() runs.
		System.exit(0);
	}

	/* (non-Javadoc)
	 * @see CAN#create()
	 */
	public void create() throws ServiceException, CommunicationException {

		if (localNode != null)
			throw new ServiceException("Cannot create network; node is already connected!");
		if (localURL == null)
			throw new ServiceException("Node URL is not set yet!");
		// A missing ID is derived by hashing localURL, which is why the URL check must come first.
		if (getID() == null)
			setID(hashFunction.createUniqueNodeID(localURL));
		createHelp();
	}

	/* (non-Javadoc)
	 * @see CAN#create(URL)
	 */
	public void create(URL nodeURL) throws ServiceException, CommunicationException {
		if (nodeURL == null)
			throw new NullPointerException("At least one parameter is null which is not permitted!");
		if (localNode != null)
			throw new ServiceException("Cannot create network; node is already connected!");
		// Assigned directly rather than through setURL; the localNode check above already keeps
		// the same rule.
		localURL = nodeURL;
		if (getID() == null)
			setID(hashFunction.createUniqueNodeID(localURL));
		
		createHelp();
	}

	/* (non-Javadoc)
	 * @see CAN#create(URL, ID)
	 */
	public void create(URL nodeURL, ID nodeID) throws ServiceException, CommunicationException {
		if (nodeURL == null || nodeID == null)
			throw new IllegalArgumentException("At least one parameter is null which is not permitted!");
		if (localNode != null)
			throw new ServiceException("Cannot create network; node is already connected!");
		localURL = nodeURL;
		setID(nodeID);
		
		createHelp();
	}

	private final void createHelp() throws CommunicationException {
		// localNode is created before the ant, because createAnt and agentActivity read it.
		localNode = new NodeImpl(getID(), localURL);
		
		createTasks();
				
		createAnt();
        double[]minCoords = new double[dimensioni];
        double[]maxCoords= new double[dimensioni];
		
		
		// il primo nodo occupa l'intero spazio
		for(int i =0;i<dimensioni;i++)
			{
			localNode.coords[i]=0.5;
			minCoords[i]=0;
			maxCoords[i]=1;
			}
		
		
		localNode.zone.add(new Zona(minCoords,maxCoords));
		// Entries are accepted only once the zone is in place.
		localNode.acceptEntries();
	}
	
	/**
	 * Has an empty body, so the calls from createHelp and joinHelp do nothing.
	 */
	private final void createTasks() {
	}
	
	/* (non-Javadoc)
	 * @see CAN#getCentroid()
	 */
	public double[] getCentroid() throws CommunicationException {
		localNode.calcolaCentroide();
		// Returns the node's own centroid array after recomputing it, not a copy.
		return localNode.centroide;
	}

	/* (non-Javadoc)
	 * @see CAN#getID()
	 */
	public ID getID() {
		return localID;
	}

	/* (non-Javadoc)
	 * @see CAN#getURL()
	 */
	public URL getURL() {
		return localURL;
	}

	/* (non-Javadoc)
	 * @see CAN#insert(int)
	 */
	public Risorsa insert(int tipo) throws ServiceException, CommunicationException {
		String id = getURL().toString()+"-"+tipo;
		// codice is the hashCode of an ID built from the bytes of "URL-tipo", so inserting the
		// same tipo twice from one URL gives the same codice.
		int codice = new ID(id.getBytes()).hashCode();
		Risorsa r = new Risorsa(codice, localNode, tipo);
		localNode.elenco_risorse.add(r);
		localNode.calcolaCentroide();

		// A new resource moves centroids, so the local node and every neighbour in each direction
		// list recompute theirs.
		for (int i = 0; i < localNode.vicini.length; i++) {
			Iterator<Node> it = localNode.vicini[i].iterator();
			while (it.hasNext()) {
				Node n = it.next();
				n.calcolaCentroide();
			}
		}
		return r;
	}

	/* (non-Javadoc)
	 * @see CAN#join(URL)
	 */
	public void join(URL bootstrapURL) throws ServiceException, CommunicationException {

		if (bootstrapURL == null)
			throw new NullPointerException("At least one parameter is null which is not permitted!");
		if (localNode != null)
			throw new ServiceException("Cannot join network; node is already connected!");
		// Unlike join(URL, URL), this overload needs setURL to have been called earlier.
		if (localURL == null)
			throw new ServiceException("Node URL is not set yet! Please set URL with help of setURL(URL) before invoking join(URL)!");

		if (getID() == null)
			setID(hashFunction.createUniqueNodeID(localURL));
		
		joinHelp(bootstrapURL);
	}

	/* (non-Javadoc)
	 * @see CAN#join(URL, URL)
	 */
	
	public void join(URL nodeURL, URL bootstrapURL) throws ServiceException, CommunicationException {

		if (nodeURL == null || bootstrapURL == null)
			throw new NullPointerException("At least one parameter is null which is not permitted!");
		if (localNode != null)
			throw new ServiceException("Cannot join network; node is already connected!");

		localURL = nodeURL;
		if (getID() == null)
			setID(hashFunction.createUniqueNodeID(localURL));
		
		joinHelp(bootstrapURL);
	}

	/* (non-Javadoc)
	 * @see CAN#join(URL, ID, URL)
	 */
	public void join(URL nodeURL, ID nodeID, URL bootstrapURL) throws ServiceException, CommunicationException {
		if (nodeURL == null || nodeID == null || bootstrapURL == null)
			throw new NullPointerException("At least one parameter is null which is not permitted!");
		if (localNode != null)
			throw new ServiceException("Cannot join network; node is already connected!");

		localURL = nodeURL;
		setID(nodeID);
		
		joinHelp(bootstrapURL);
	}

	private final void joinHelp(URL bootstrapURL) throws ServiceException, CommunicationException {
		localNode = new NodeImpl(getID(), localURL);
		
		Node bootstrapNode;
		try {
			bootstrapNode = Proxy.createConnection(localNode, bootstrapURL);
		} catch (CommunicationException e) {
			// Connection failures to the bootstrap node are wrapped in ServiceException, with the
			// cause kept.
			throw new ServiceException("An error occured when creating a proxy for outgoing connection to bootstrap node! Join operation"
					+ "failed!", e);
		}
		
		// lookup iniziale di un punto casuale
		double[] randomPoint = new double[Peer.dimensioni];
		for (int i = 0; i < Peer.dimensioni; i++) {
			randomPoint[i] = Math.random();
		}
		// The bootstrap node routes to the owner of a uniformly random point; a new proxy is
		// opened only when that owner is another node.
		URL url = bootstrapNode.trovaNodo(randomPoint, 0).getNodeURL();
		Node no;
		if (!url.equals(bootstrapURL))
			no = Proxy.createConnection(localNode, bootstrapNode.trovaNodo(randomPoint, 0).getNodeURL());
		else
			no = bootstrapNode;

		// trova la zona con max dimensione
		double dimMax = no.dimensione();
		Node scelto = no;
		List<Node>[] vicini = no.getVicini();
		for (int i = 0; i < vicini.length; i++) {
			Iterator<Node> iter = vicini[i].iterator();
			while (iter.hasNext()) {
				Node n = iter.next();	
				n = Proxy.createConnection(localNode, n.getURL());
				// Strictly greater, so on equal volumes the first node found, starting with the
				// owner, stays chosen.
				if (n.dimensione() > dimMax) {
					dimMax = n.dimensione();
					scelto = n;
				}
			}
		}
		
		// splitta la zona
		logger.debug("Splitting zone with " + scelto.getURL());
		// The chosen node splits its zone and hands part of it to the new node identified by
		// localURL.
		scelto.splitZona(localURL);
		
		localNode.acceptEntries();
		

		createTasks();
		
	

		// The ant starts only after the split, so it runs on a node that already owns a zone.
		createAnt();
		localNode.calcolaCentroide();
	}

	/* (non-Javadoc)
	 * @see CAN#remove(int)
	 */
	public void remove(int codice) throws ServiceException {
		Iterator<Risorsa> it = localNode.elenco_risorse.iterator();
		while (it.hasNext()) {
			Risorsa risorsa = it.next();
			// Only the first resource with a matching codice is removed; if none matches, the list
			// is left as it is.
			if (risorsa.codice == codice) {
				it.remove();
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see CAN#retrieve(int)
	 */
	public Set<Risorsa> retrieve(int tipo) throws ServiceException {
		try {
			// The HashSet drops duplicates in the lookup result and uses Risorsa.equals, which
			// compares peer and codice.
			return new HashSet<Risorsa>(lookup(tipo));
		} catch (CommunicationException e) {
			throw new ServiceException("Retrieve failed: " + e.getMessage(), e);
		}
	}

	/* (non-Javadoc)
	 * @see CAN#lookup(int)
	 */
	public List<Risorsa> lookup(int tipo) throws ServiceException, CommunicationException {
		// The two empty lists are the initial accumulators handed to the node's lookup.
		return localNode.lookup(tipo, new LinkedList<>(), new LinkedList<>());
	}

	/* (non-Javadoc)
	 * @see CAN#setID(ID)
	 */
	public void setID(ID nodeID) throws IllegalStateException {
		// A null ID raises NullPointerException, not the declared IllegalStateException.
		if (nodeID == null)
		    throw new NullPointerException("Cannot set ID to null!");
		if (localNode != null)
		    throw new IllegalStateException("ID cannot be set after creating or joining a network!");
		localID = nodeID;
	}

	/* (non-Javadoc)
	 * @see CAN#setURL(URL)
	 */
	public void setURL(URL nodeURL) throws IllegalStateException {
		if (nodeURL == null)
		    throw new NullPointerException("Cannot set URL to null!");
		if (localNode != null)
		    throw new IllegalStateException("URL cannot be set after creating or joining a network!");
		localURL = nodeURL;
	}

	
}
