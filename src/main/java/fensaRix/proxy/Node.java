/*
 * Abstract overlay node, both Observable and Observer, whose dimension count, run settings and
 * resource-space sides come from system properties read when the class loads. Identity is the node
 * ID alone, so equals, hashCode and toString depend on what subclasses pass to setNodeID. Static
 * hash and invHash convert an integer resource class to grid coordinates and back, with the last
 * coordinate least significant. The abstract operations cover zones, neighbours, point lookup,
 * resources and query results.
 */
package fensaRix.proxy;

import agents.Evento;
import agents.RangeQuery;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import fensaRix.Risorsa;
import fensaRix.Zona;

public abstract class Node extends Observable implements Observer, Serializable {
	
	private static final long serialVersionUID = -6735744458039200318L;

	/**
	 * Sized from dimensioni, which is already set here because static initialization runs before
	 * any instance field initializer.
	 */
	public double [] coords = new double[dimensioni];
	
	public double [] centroide = new double[dimensioni];
	
	/**
	 * Integer.parseInt throws NumberFormatException when the property is absent or non-numeric, so
	 * class initialization fails; the kp and kd parses instead throw NullPointerException when
	 * absent.
	 */
	protected static final int N_peer = Integer.parseInt(System.getProperty("N_peer"));
	
	/**
	 * Returns 4 whatever i is, so every side of the resource space is 4.
	 */
	public static int latoToroideRisorse(int i){ return 4;}
	
	protected static final int dimensioni = Integer.parseInt(System.getProperty("dimensions"));
	
	public static final int agentMode = Integer.parseInt(System.getProperty("agentMode"));
	
	protected static final double kp = Double.parseDouble(System.getProperty("kp"));

	protected static final double kd = Double.parseDouble(System.getProperty("kd"));
	
	protected static final int resultsRadius = Integer.parseInt(System.getProperty("resultsRadius"));
	
	protected static final int queryStrategy = Integer.parseInt(System.getProperty("queryStrategy"));
	
	/**
	 * Filled by the static block below with each axis side; invHash takes its place weights from
	 * here.
	 */
	protected static int [] resourceSpace = new int[dimensioni];
	
	static {
	
		for(int i=0; i<dimensioni; i++)
			
			resourceSpace[i] = latoToroideRisorse(i);
	}

	protected ID nodeID;
	
	protected URL nodeURL;
	
	@Override
	public final boolean equals(Object other) {
		
		if(other == null || !(other instanceof Node)) return false;
		
		// Equality rests only on nodeID, ignoring URL and subclass, so nodeID must be set before
		// comparing or hashing.
		return ((Node)other).nodeID.equals(nodeID);
	}
	
	@Override
	public final int hashCode() {
		
		return nodeID.hashCode();
	}
	
	@Override
	public String toString() {
		
		// A null id is appended by StringBuilder as "null", matching the url default below.
		String id = null;
		if(nodeID != null) id = nodeID.toString();
		
		String url = "null";
		if(nodeURL != null) url = nodeURL.toString();

		return new StringBuilder()
			.append("Node[type=")
			.append(this.getClass().getSimpleName())
			.append(", id=")
			.append(id)
			.append(", url=")
			.append(url)
			.append("]")
			.toString();
	}

	public final ID getID() {
		
		return nodeID;
	}
	
	public final URL getURL() {
		
		return nodeURL;
	}
	
	public abstract void ping() throws CommunicationException;
	
	public abstract void sendAgent(Evento e) throws CommunicationException;
	
	public abstract void agentActivity(Evento e) throws CommunicationException;
	
	public abstract void copyResource(LinkedList<Risorsa> lista) throws CommunicationException;
	
	public abstract void rimuoviRisorsa(Risorsa r) throws CommunicationException;
	
	protected final void setNodeID(ID id) {
		
		this.nodeID = id;
	}
	
	protected final void setNodeURL(URL url) {
		
		this.nodeURL = url;
	}
	
	
	/**
	 * Mixed-radix split of the class, filling from the last coordinate. With 2 dimensions of side
	 * 4, class 6 gives coords[1]=6%4=2, then hash=1 and coords[0]=1, so [1,2]; classes of 4^d or
	 * more lose their high part.
	 */
	public static int[] hash(int classeRisorsa) {
		
		int [] coords = new int[dimensioni];
		int hash = classeRisorsa;
		
		for(int i=0; i<dimensioni; i++) {
			
			int lato = latoToroideRisorse(i);
			coords[coords.length-i-1] = hash%lato;
			hash /= lato;
		}
		
		return coords;	
	}
	
	/**
	 * Same split with caller-given sides, each coordinate taking its own side. With sides [3,5],
	 * class 7 gives coords[1]=7%5=2, hash=1, coords[0]=1%3=1, so [1,2]; a zero side throws
	 * ArithmeticException.
	 */
	public static int[] hash(int classeRisorsa,int latiToroideXSorgente[]) {
		
		int [] coords = new int[latiToroideXSorgente.length];
		int hash = classeRisorsa;
		
		for(int i=0; i<latiToroideXSorgente.length; i++) {
			
			int lato = latiToroideXSorgente[coords.length-i-1];
			coords[coords.length-i-1] = hash%lato;
			hash /= lato;
		}
		
		return coords;	
	}
	
	
	/**
	 * Reverses hash(int) using resourceSpace weights: [1,2] gives 2*1+1*4=6. Arrays longer than
	 * dimensioni overrun resourceSpace.
	 */
	public static int invHash(int[] coordinateRisorsa) {
				
		int classe = 0;
		int moltiplicatore = 1;
		
		for(int j=coordinateRisorsa.length-1; j>=0; j--){
			classe += moltiplicatore*coordinateRisorsa[j];
			moltiplicatore *= resourceSpace[j];
		}

		return classe;
	}

	public abstract double dimensione() throws CommunicationException;

	public abstract double[] getCoords() throws CommunicationException;
	
	public abstract double[] getCentroide() throws CommunicationException;

	public abstract void calcolaCentroide() throws CommunicationException;

	public abstract List<Node> [] getVicini() throws CommunicationException;

	public abstract void splitZona(URL url) throws CommunicationException;

	public abstract List<Zona> getZone() throws CommunicationException;
	
	public abstract void addZone(Zona zone) throws CommunicationException;

	public abstract void addVicino(Node nuovo,int direzione) throws CommunicationException;

	public abstract RemoteNodeInfo trovaNodo(double[] punto,int passi) throws CommunicationException;

	public abstract void copiaViciniDa(Node n) throws CommunicationException;

	public abstract double distanza(double[] punto) throws CommunicationException;
	
	public abstract List<Risorsa> getElenco_risorse() throws CommunicationException;

	/**
	 * The only abstract operation declared without CommunicationException.
	 */
	public abstract void updateDimensions() ;

	public abstract List[] aggiungiRisultati(List<Risorsa> set,int type,List<Integer> path, int resultsRadius) throws CommunicationException;

	public abstract void aggiungiRisultati(RangeQuery q, boolean first, int direzione) throws CommunicationException;
	public abstract void leave() throws CommunicationException;

	public abstract void acquireZone(Zona newZone) throws CommunicationException;

	public abstract List<Risorsa> lookup(int type, List<Integer> path,
	        List<Risorsa> ret) throws CommunicationException;

	public abstract void sostituisciNodo(URL vecchio, URL nuovo) throws CommunicationException;

}
