package util;

import java.io.Serializable;

/**
 * RandomGenerator: Random Generator
 */

public class RandomGenerator implements Serializable 
{
	private static final long serialVersionUID = 5607176137882636480L;
	/**
	 * 7^5 = 16807, the Lehmer multiplier.
	 */
	private long ag  = pow(7, 5);
	/**
	 * Starts at 2^30 because pow works in int arithmetic, which cannot hold 2^31.
	 */
	private long m = pow(2, 30);		//the constructor turns m into 2^31-1
	private long bi1, bi2;
	private long seed;
	private double invmm2;
	
	/** 
	 * RandEl: generator state and last generated value
	 */
	private class RandEl
	{
		private long state;
		private double value;
		
		public RandEl(long state, double value)
		{
			this.state = state;
			this.value = value;
		}
	}
	
	/**
	 * RandomGenerator: Costructs a new RandomGenerator.
	 */	
	public RandomGenerator()
	{
		// (2^30 - 1) * 2 + 1 = 2147483647, i.e. 2^31 - 1, built without passing through the int
		// range.
		m = m - 1;
		m = m + m + 1;
		// bi1 = 2147483647 / 16807 = 127773; after the adjustments below, bi1 = 127774 and bi2 =
		// 13971.
		bi1 = m / ag;
		bi2 = ag * bi1 % m;
		bi1 = bi1 + 1;
		bi2 = bi2 - m;
		bi2 = bi2 + ag;
		// Maps states 1..m-1 onto [0, 1] through (x - 1) / (m - 2).
		invmm2 = 1d / (m - 2);
		seed = 248;
	}
	
	/** 
	 * @param val base
	 * @param exp esponente
	 * 
	 * @return val^exp
	 */
	private static long pow(int val, int exp)
	{
		if (exp<0) throw new IllegalArgumentException("Not supported negative exponent.");
		if (exp==0) return 1;
	
		// Accumulates in int, so results must fit in 32 bits; 16807 and 2^30 do.
		int ris = val;
		while(--exp>0)
			ris = ris * val;
	
		return ris;
	}
	
	/**
	 * gamma: Generates gamma distributed samples with a given shape and rate
	 * 
	 * @param ia shape parameter of gamma distribution
	 * @param lambda rate parameter of gamma distribution
	 * 
	 * @return gamma distributed value
	 */
	public double gamma(int ia, double lambda)
	{
		double kk = 0;
		
		// Only shapes 1 to 5 are accepted; the sample is -ln of a product of ia uniforms divided
		// by ia * lambda, so its mean is 1 / lambda.
		if((1<=ia)&&(ia<6))
		{
			double x = 1d;
			RandEl randEl = new RandEl(seed,kk);
			
			for (int j = 1; j <= ia; j++) 
			{
				this.rand(randEl);
				x = x * randEl.value;
			}
			
			// The advanced state must be stored back, or the next call repeats the same values.
			seed = randEl.state;
			kk = randEl.value;
			x = -1d * Math.log(x);
			x = x /(ia * lambda);
			
			return x;
		}
		else
			throw new IllegalArgumentException("Value=" + ia + " for param gammaShape is not valid.");
	}

	/**
	 * exponential: Generates exponential distributed samples with a given lambda
	 * 
	 * @param lambda rate parameter of exponential distribution
	 * 
	 * @return exponential distributed value
	 */
	public double exponential(double lambda)
	{
		double kk = 0;
		
		RandEl randEl = new RandEl(seed,kk);
		this.rand(randEl);
		seed = randEl.state;
		kk = randEl.value;
		
		kk = -Math.log(kk);
		
		return (kk / lambda);
	}
	
	/**
	 * uniform: Generates uniform distributed samples between two values.
	 * 
	 * @param a lower value of uniform distribution
	 * @param b upper value of uniform distribution
	 * 
	 * @return uniform distributed value
	 */
	public double uniform(int a, int b)
	{
		double kk = 0;
		
		RandEl randEl = new RandEl(seed,kk);
		this.rand(randEl);
		seed = randEl.state;
		kk = randEl.value;
		
		return (a + kk*(b-a));
	}

	/**
	 * getSeed: returns the current seed
	 * 
	 * @return seed value
	 */
	public long getSeed()
	{
		return this.seed;
	}

	/**
	 * rand: Lehmer Generator
	 * 
	 * @param r seed and value
	 */
	private void rand(RandEl r)
	{
		long p0, p1, a, b;
		
		long x = r.state;
		double xn = r.value;
		
		// Splits x so that the products stay within long range before the final sum or difference.
		a = x / bi1;
		b = x % bi1;
		p1 = m - a * bi2;
		p0 = b * ag;
		if (p1 < p0)
			x = p0 - p1;
		else
			x = a * bi2 + p0;
		xn = (x - 1) * invmm2;

		r.state = x;
		r.value = xn;
	}
}
