package fensaRix;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import fensaRix.proxy.CommunicationException;
import fensaRix.proxy.ID;
import fensaRix.proxy.URL;

/**
 * Contract of a node in the CAN overlay. Peers are ordered by their node coordinates through
 * Comparable, and resources are ordered by the distance from this node's centroid through
 * Comparator.
 */
public interface CAN extends Serializable, Comparable<Peer>, Comparator<Risorsa>{
/**
 * Restituisce l'URL del nodo.
 * @return l'URL del nodo.
 */
public URL getURL();

/**
 * Inizializza l'URL del nodo.
 *
 * @param nodeURL l'URL del nodo.
 * @exception IllegalStateException se l'URL non puo' essere inizializzato perché il nodo ha già creato o connesso a una
 *            rete.
 */
public void setURL(URL nodeURL) throws IllegalStateException;

/**
 * Restituisce l'ID del nodo. Se non è stato inizializzato un ID, viene restituito null finché non viene creato o collegato a una rete.
 * @return l'ID del nodo. 
 */
public ID getID();

/**
 * Returns the centroid of the local node's resources, recomputing it before returning.
 */
public double[]getCentroid() throws CommunicationException;

/**
 * Inizializza l'ID del nodo. 
 *
 * @param nodeID l'ID del nodo.
 * @exception IllegalStateException se l'ID non puo' essere inizializzato perché il nodo ha già creato o connesso a una
 *            rete.
 */
public void setID(ID nodeID) throws IllegalStateException;

/**
 * Crea una nuova rete, di cui questo nodo sarà l'unico membro. Si utilizza l'URL inizializzato con il metodo setURL()
 * e un hash calcolato per l'id del nodo.
 * @throws ServiceException se c'è un problema nell'operazione.
 */
public void create() throws ServiceException, CommunicationException;

/**
 * Crea una nuova rete, di cui questo nodo sarà l'unico membro. Se l'ID non è impostato viene calcolato con un hash dell'URL.
 *
 * @param url l'URL del nodo.
 * @throws NullPointerException quando l'URL passato come parametro è null.
 * @throws ServiceException se cè un problema nell'operazione.
 */
public void create(URL url) throws ServiceException, CommunicationException;

/**
 * Crea una nuova rete, di cui questo nodo sarà l'unico membro. ID e URL forniti come parametro.
 * @param nodeURL l'URL del nodo.
 * @param nodeID l'id del nodo.
 * @throws IllegalArgumentException se almeno uno dei parametri è null.
 * @throws ServiceException se c'è un problema nell'operazione.
 */
public void create(URL nodeURL, ID nodeID) throws ServiceException, CommunicationException;

/**
 * Connette il nodo a una rete CAN. I precondizioni sono: l'URL del nodo deve essere impostato e il nodo deve
 * conoscere l'URL di un nodo già connesso a una rete (bootstrap-node).
 * Se l'ID non è impostato viene calcolato con una funzione di hash dell'URL del nodo.
 * @param bootstrapURL l'URL del bootstrap-node.
 * @exception NullPointerException se l'URL passato è null.
 * @exception ServiceException se c'è stato un problema nell'operazione.
 */
public void join(URL bootstrapURL) throws ServiceException, CommunicationException;

/**
 * Connette il nodo a una rete CAN. I precondizioni sono: il nodo deve
 * conoscere l'URL di un nodo già connesso a una rete (bootstrap-node). Se l'ID non è impostato viene calcolato con una funzione di hash dell'URL del nodo.
 * @param nodeURL l'URL del nodo.
 * @param bootstrapURL l'URL del bootstrap-node.
 * @exception NullPointerException se uno dei parametri e' null.
 * @exception ServiceException se c'e' stato un problema nell'operazione.
 */
public void join(URL nodeURL, URL bootstrapURL) throws ServiceException, CommunicationException;

/**
 * Connette il nodo a una rete CAN. I precondizioni sono: il nodo deve
 * conoscere l'URL di un nodo già connesso a una rete (bootstrap-node). Si utilizzano l'URL e l'ID passati come parametro.
 * @param nodeURL l'URL del nodo.
 * @param nodeID l'ID del nodo.
 * @param bootstrapURL l'URL del bootstrap-node.
 * @exception NullPointerException se uno dei parametri e' null.
 * @exception ServiceException se c'e' stato un problema nell'operazione.
 */
public void join(URL nodeURL, ID nodeID, URL bootstrapURL) throws ServiceException, CommunicationException;

/**
 * Distacca il nodo ordinatamente dalla rete.
 * @throws CommunicationException se l'operazione non puo' essere realizzata perche' c'e' stato un problema di
 *            comunicazione.
 */
public void leave() throws ServiceException, CommunicationException;

/**
 * Inserisce una risorsa nella rete CAN.
 * @param tipo il tipo della risorsa da inserire nella rete.
 * @return la risorsa inserita.
 * @throws CommunicationException se l'operazione non puo' essere realizzata perché c'è stato un problema di
 *            comunicazione. 
 * @throws ServiceException se c'è stato un problema con l'operazione
 */
public Risorsa insert(int tipo) throws ServiceException,CommunicationException;

/**
 * Cerca un set di risorse nella rete CAN di un determinato tipo.
 * @param tipo il tipo della risorsa.
 * @return l'insieme di risorse trovate.
 * @throws ServiceException se c'e' stato problema con l'operazione.
 */
public Set<Risorsa> retrieve(int tipo) throws ServiceException;

/**
 * Cerca le risorse di un determinato tipo nella rete CAN.
 * @param tipo il tipo della risorsa.
 * @return la lista delle risorse trovate.
 * @throws CommunicationException se l'operazione non può essere realizzata perché c'è stato un problema di
 *            comunicazione.
 * @throws ServiceException se c'e' stato problema con l'operazione.
 */
public List<Risorsa> lookup(int tipo) throws ServiceException, CommunicationException;

/**
 * Elimina una risorsa dalla rete CAN.
 * @param codice il codice della risorsa.
 * @throws ServiceException se c'è stato problema con l'operazione.
 */
public void remove(int codice) throws ServiceException;
}
