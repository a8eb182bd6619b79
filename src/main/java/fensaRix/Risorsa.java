package fensaRix;

import java.io.Serializable;

import fensaRix.proxy.Node;

/**
	 * Rappresenta una risorsa della rete CAN, identificata da un codice e da un tipo. Le coordinate della risorsa sono calcolate con l'hash del tipo.
	 */
	public  class Risorsa implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * In qualsiasi contesto "peer" indica il nodo detentore della risorsa
		 */
		public Node peer;
		/**
		 * Il nodo che in ordine cronologico è l'ultimo detentore della risorsa
		 */
		public Node lastOwner;
		/**
		 * Il codice della risorsa
		 */
		public int codice;
		/**
		 * Il tipo della risorsa
		 */
		public int tipo;
		/**
		 * Per la preference
		 */
		public boolean picked = false;
		
		protected int[]coords;
		/**
		 * 
		 * @param codice il codice della risorsa
		 * @param peer il peer che la possiede
		 * @param tipo il tipo della risorsa
		 */
		public Risorsa(int codice, Node peer, int tipo) {
			this.codice = codice;
			this.peer = peer;
			lastOwner = peer;
			this.tipo = tipo;
			
			// This depends on the current dimension count. updateDimensions recomputes the
			// coordinates after that count changes.
			coords=Node.hash(tipo);
		}

		/**
		 * Due risorse sono uguali se hanno lo stesso codice e appartengono allo stesso peer
		 */
		@Override
		public boolean equals(Object other) {
			// Equality uses peer and codice but not tipo. peer must not be null, or a
			// NullPointerException follows.
			if (!(other instanceof Risorsa))
				return false;
			Risorsa r = (Risorsa) other;
			if (r.peer.equals(peer) && (r.codice == codice))
				return true;
			else
				return false;
		}

		@Override
		public String toString() {
			String x = "Risorsa "+tipo+"\nHash= "; 
			for(int i=0; i< coords.length;i++)
				x+=coords[i]+"\t";
			return x;
		}
		
		public void updateDimensions(){
			coords=Node.hash(tipo);
		}
	}
