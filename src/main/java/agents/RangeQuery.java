package agents;

import java.util.LinkedList;
import java.util.List;

import fensaRix.Risorsa;
import fensaRix.proxy.Node;

/**
 * Evento usato nella ricerca per intervallo
 *
 */
public class RangeQuery extends Evento{
	
	/**
	 * Serializable via Evento, so sender and every node and resource in the lists are written
	 * along with the query.
	 */
	private static final long serialVersionUID = 1L;
	
	//colui che genera la query.
	public Node sender;
	
	//Classe della risorsa (Video, MP3, ecc)
	public int classeRisorsa;
	
	//Coordinate normalizzate finali in un certo range di errore (don't care)
	public int[] coords;
	/**
	 * coords and range start as null and must be set before any matching code reads them.
	 */
	public int[] range;
	
	//Lista di risorse
	public List<Risorsa> risorse = new LinkedList<Risorsa>();
	
	//Lista di peer che hanno trovato qualche risorsa (nel caso di query in broadcast)
	public List<Node> peersTrovati = new LinkedList<Node>();
	
	//Lista di peer che costituiscono il path
	public List<Node> path = new LinkedList<Node>();
	
	/**
	 * Starts false and passi starts at 0, like the same fields in Query.
	 */
	public boolean found = false;
	
	public int passi = 0; //contatore di nodi che sta attraversando

}
