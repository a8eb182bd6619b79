package agents;

import java.util.LinkedList;
import java.util.List;

import fensaRix.Risorsa;
import fensaRix.proxy.Node;

/**
 * Evento utilizzato nella ricerca generica (Resource name)
 *
 */
public class Query extends Evento{
	

	private static final long serialVersionUID = 1L;
	
	/**
	 * Mode codes for a query, but no field in this class stores one of them.
	 */
	final static public int NORMAL = 0;
	final static public int BROAD = 1;
	final static public int BORDER = 2;
	final static public int CENTER = 3;
	
	//colui che genera la query.
	public Node sender;
	
	//Classe della risorsa (Video, MP3, ecc)
	public int classeRisorsa;
	
	//Lista di risorse
	public List<Risorsa> risorse = new LinkedList<Risorsa>();
	
	//Lista di peer che hanno trovato qualche risorsa (nel caso di query in broadcast)
	public List<Node> peersTrovati = new LinkedList<Node>();
	
	//Lista di peer che costituiscono il path
	public List<Node> path = new LinkedList<Node>();
	
	/**
	 * Starts false and passi starts at 0, so a new query has not matched yet and has made no hops.
	 */
	public boolean found = false;
	
	/**
	 * Counts the nodes crossed; nothing shown bounds or resets it.
	 */
	public int passi = 0; //contatore di nodi che sta attraversando
}
