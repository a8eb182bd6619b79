/*
 * Declares the abstract contract for a peer handled through a proxy: zone geometry and splitting,
 * neighbour lists, lookup of the node for a point, resources, events and query results. It is both
 * observable and an observer, and concrete subclasses must supply update.
 */
package fensaRix.proxy;

import agents.Evento;
import agents.Query;
import agents.RangeQuery;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import fensaRix.Risorsa;
import fensaRix.Zona;

public abstract class PeerProxy extends Observable implements Observer{
	
	public abstract double dimensione();
	
	public abstract double[] getCoords();
	
	public abstract double[] getCentroide();
	
    public abstract List<PeerProxy>[] getVicini();
    
    public abstract void splitZona(PeerProxy nuovo_nodo);
    
    public abstract List<Zona> getZone();
    
    public abstract void addVicino(PeerProxy nuovo_vicino, int direzione);
    
    public abstract PeerProxy trovaNodo(double[] punto, int passi);
    
    public abstract void copiaViciniDa(PeerProxy altro_nodo);
    
    public abstract double distanza(double[] punto);
    
    public abstract Zona getSplit(Zona zona, PeerProxy nuovo_nodo);
    
    public abstract List<Risorsa> getElenco_risorse();
    
    public abstract void calcolaCentroide();
    
    public abstract void disconnetti();
    
    public abstract void updateDimensions();
    
    public abstract void handle(Evento e);
    
    public abstract void aggiungiRisultati(Query q, int direzione);
    
    public abstract void aggiungiRisultati(RangeQuery q, boolean first, int direzione);
    
    /**
     * Widens Observable's protected setChanged to public so any holder of a proxy can flag a
     * change, without which notifyObservers calls no observer.
     */
    public void setChanged(){
    	super.setChanged();
    }

}
