package fensaRix;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Zona di spazio all'interno del toroide
 */
public class Zona implements Comparable<Zona>, Serializable {

	private static final long serialVersionUID = 5636465644423008125L;
	public double[] minCoords;
	public double[] maxCoords;

	/**
	 * Costruttore
	 * 
	 * @param minCoords
	 *            vertice più piccolo
	 * @param maxCoords
	 *            vertice piu' grande
	 */
	public Zona(double[] minCoords, double[] maxCoords) {
		this.minCoords = minCoords;
		this.maxCoords = maxCoords;
	}

	/**
	 * Calcola il volume della zona
	 * @return il volume della zona
	 */
	public double dimensione() {
		double dim = 1;
		for (int i = 0; i < Peer.dimensioni; i++) {
			double d = maxCoords[i] - minCoords[i];
			// A negative length means the side wraps, so 1 is added; 0.2-0.8 = -0.6 becomes 0.4.
			if (d < 0)
				d = d + 1;
			dim *= d;
		}
		return dim;
	}

	@Override
	public String toString() {
		String ret = "";
		for (int i = 0; i < Peer.dimensioni; i++) {
			ret += minCoords[i] + "<->" + maxCoords[i] + "\n";
		}
		return ret;
	}

	/**
	 * Il punto medio della zona.
	 * @param dim la dimensione
	 * @return la coordinata media
	 */
	public double mediaCoord(int dim) {
		// Midpoint taken modulo 1. For min 0.5 and max 1, the result is (0.5+0.25+1)%1 = 0.75.
		return (minCoords[dim] + (maxCoords[dim] - minCoords[dim]) / 2.0 + 1d) % 1d;
	}
	
	/**
	 * Verifica la distanza tra un punto e la zona.
	 * @param punto le coordinate del punto
	 * @return la distanza punto-zona
	 */
	public double distanza(double[] punto) {
		double dist = 0;
		for (int i = 0; i < Peer.dimensioni; i++) {
			// A point inside [min,max) on an axis adds nothing. Otherwise the shortest toroidal
			// gap to either edge is added.
			if (punto[i] >= minCoords[i] && punto[i] < maxCoords[i])
				dist += 0;
			else {
				double distMag = Math.min((punto[i] - maxCoords[i] + 1) % 1d, (maxCoords[i] - punto[i] + 1) % 1d);
				double distMin = Math.min((minCoords[i] - punto[i] + 1) % 1d, (punto[i] - minCoords[i] + 1) % 1d);
				dist += Math.min(distMag, distMin);
			}
		}
		return dist;
	}
	
	/**
	 * Verifica la direzione in cui bisogna dirigersi per andare verso z (approssimativamente).
	 * All'interno del toroide, si sceglie la direzione che garantisce la distanza inferiore
	 * rispetto alla coordinata.
	 * @param z la zona che vogliamo localizzare
	 * @return una informazione sulla direzione da prendere.
	 */
	public int direzione(Zona z) {

		//verifica la vicinanza
		double[] distanze = new double[2 * Peer.dimensioni];
		// Entry 2i is the gap going up along axis i, and entry 2i+1 is the gap going down.
		// Negative gaps wrap by adding 1.
		for (int i = 0; i < Peer.dimensioni; i++) {
			//insieme a destra del nodo
				distanze[2 * i] = z.minCoords[i] - maxCoords[i];
				//insieme a sinistra del nodo
				distanze[2 * i + 1] = minCoords[i] - z.maxCoords[i];
		}
		for (int i = 0; i < distanze.length; i++)
			if (distanze[i] < 0)
				distanze[i] = 1 + distanze[i];
		
		//individua la coordinata migliore
		double minDist = Double.MAX_VALUE; int indice = -1;
		// The smallest gap wins, and ties keep the lower index. The index encodes axis = index/2
		// and sign = index%2.
		for (int i = 0; i < distanze.length; i++)
			if (distanze[i] < minDist) {
				minDist = distanze[i];
				indice = i;
			}
		return indice;
	}
	
	/**
	 * Verifica che due zone siano adiacenti lungo la direzione data
	 * condividendo lo stesso lato
	 * @param z la altra zona
	 * @param dir la direzione
	 * @return true se sono adiacenti lungo la direzione
	 */
	public boolean adiacenteLungoDir(Zona z, int dir) {
		boolean adiac1 = false;
		int dime = dir / 2;
		// An even dir means z lies above this zone on axis dir/2, and an odd dir means it lies
		// below. The seam at 0/1 counts as adjacent.
		if (dir % 2 == 0)
			adiac1 = ((z.minCoords[dime] == maxCoords[dime]) || (z.minCoords[dime] == 0 && maxCoords[dime] == 1));
		else
			adiac1 = ((z.maxCoords[dime] == minCoords[dime]) || (z.maxCoords[dime] == 1 && minCoords[dime] == 0));
		if (!adiac1)
			return false;
		else {
			boolean ok = true;
			for (int i = 0; ok && i < Peer.dimensioni; i++) {
				if (i == dime)
					continue;
				// On every other axis the ranges must overlap. cond3 and cond4 cover a side of
				// this zone that wraps around.
				boolean cond1 = (z.minCoords[i] >= minCoords[i] && z.minCoords[i] < maxCoords[i]);
				boolean cond2 = (minCoords[i] >= z.minCoords[i] && minCoords[i] < z.maxCoords[i]);
				boolean cond3 = (maxCoords[i] < minCoords[i] && (z.minCoords[i] >= minCoords[i] || z.minCoords[i] < maxCoords[i]));
				boolean cond4 = (maxCoords[i] < minCoords[i] && (minCoords[i] >= z.minCoords[i] || minCoords[i] < z.maxCoords[i]));
				ok = ok && (cond1 || cond2 || cond3 || cond4);
			}
			return ok;
		}
	}

	/**
	 * Verifica che due zone possano essere inglobate e restituisce la dimensione in cui esse sono adiacenti.
	 * Per poter essere inglobate, due zone devono avere 2*d-1 coordinate minime e massime uguali, e una coordinata
	 * minima di una deve essere uguale a una coordinata massima dell'altra e viceversa.
	 * @param zona la altra zona
	 * @return la dimensione di adiacenza, oppure -1 se le zone non possono essere inglobate
	 */
	public int mergeable(Zona zona) {
		int adjac = -1;
		// Every axis must match exactly, except a single axis where the zones touch. A second
		// touching axis, or any non-touching difference, gives -1.
		for (int i = 0; i < Peer.dimensioni; i++)
			if ((minCoords[i] != zona.minCoords[i]) || (maxCoords[i] != zona.maxCoords[i]))
				if (minCoords[i] == zona.maxCoords[i] || maxCoords[i] == zona.minCoords[i]) {
					if (adjac != -1)
						return -1;
					else
						adjac = i;
				}
				else
					return -1;
		return adjac;
	}

	/**
	 * Verifica la dimensione col lato piu' lungo
	 * 
	 * @return La dimensione col lato piu' lungo
	 */
	public int longerSide() {
		double length = -1;
		int dim = -1;
		for (int i = 0; i < Peer.dimensioni; i++) {
			double d = maxCoords[i] - minCoords[i];
			if (d < 0)
				d = d + 1;
			// A strict comparison means ties go to the lowest axis.
			if (d > length) {
				length = d;
				dim = i;
			}
		}
		return dim;
	}

	public void updateDimensions() {

		double[] d1 = new double[Peer.dimensioni];
		double[] d2 = new double[Peer.dimensioni];
		for (int i = 0; i < minCoords.length; i++) {
			d1[i] = minCoords[i];
			d2[i] = maxCoords[i];
		}

		// The other axes keep their ranges, and the last axis is widened to the full [0,1]. This
		// relies on minCoords being no longer than the current dimension count.
		d1[Peer.dimensioni - 1] = 0;
		d2[Peer.dimensioni - 1] = 1;
		minCoords = d1;
		maxCoords = d2;
	}

	public int compareTo(Zona o) {
		if (dimensione() > o.dimensione())
			return 1;
		else if (dimensione() < o.dimensione())
			return -1;
		else
			return 0;
	}

	/**
	 * Splitta a metà la zona lungo il lato più lungo: questa zona mantiene la prima metà.
	 * @return la nuova zona con la seconda metà.
	 */
	public Zona getSplit() {
		// The copies are taken before this zone's max is changed, so the new zone keeps the
		// original upper bound.
		double[] minC = Arrays.copyOf(minCoords, minCoords.length);
		double[] maxC = Arrays.copyOf(maxCoords, maxCoords.length);
		int dim = longerSide();
		double nuovaCoord = mediaCoord(dim);
		maxCoords[dim] = nuovaCoord;
		minC[dim] = nuovaCoord;

	
		return new Zona(minC, maxC);
	}

	/**
	 * Fonde zone solo se sono sulla stessa dimensione, e se entrambe hanno 2*d-1 coordinate massime e minime uguali.
	 * @param da_inglobare la zona da inglobare
	 * @param da_ingrandire la zona da cui "inghiottire"
	 */
	public static void fondiZone(Zona da_inglobare, Zona da_ingrandire) {
		// The zone to grow takes over the other zone's span on the shared axis. Zones that cannot
		// be merged throw a RuntimeException.
		int dim = da_ingrandire.mergeable(da_inglobare);
		if (dim == -1)
			throw new RuntimeException();
		if (da_ingrandire.minCoords[dim] == da_inglobare.maxCoords[dim])
			da_ingrandire.minCoords[dim] = da_inglobare.minCoords[dim];
		else if (da_ingrandire.maxCoords[dim] == da_inglobare.minCoords[dim])
			da_ingrandire.maxCoords[dim] = da_inglobare.maxCoords[dim];
		else
			throw new RuntimeException();
	}
}
