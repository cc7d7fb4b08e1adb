package com.dormelio.thinClient.client.sound;

/**
 * Abstract base class for signal filters (order M = the number of delays).
 */
public abstract class Filter {
    /**
     * Both arrays hold order+1 elements.
     */
    protected float[]	coeffs;
    protected float[]	memory;
    protected int		order;

    protected Filter(int order) {
	this.order = order;
	coeffs = new float[order + 1];
	memory = new float[order + 1];
    }

    /**
     * Filters the elements of the specified buffer in-place.
     * 
     * @param data	the signal to filter
     */
    public void filter(float[] data) {
	filter(data.length, data);
    }

    /**
     * Filters the specified number of elements from the specified buffer
     * in-place.
     * 
     * @param length	the number of elements to filter
     * @param data	the signal to filter
     */
    public abstract void filter(int length, float[] data);
    
    /**
     * Returns the filter coefficients, <code>[0] .. [order]</code>.
     */
    public float[] getCoeffs() {
	// This is the internal array, not a copy, so writing into it changes the filter.
	return coeffs;
    }
    
    /**
     * Returns the filter history array, <code>[0] .. [order]</code>.
     */
    public float[] getMemory() {
	// This is the live state array. Callers that save state must copy it before filtering again.
	return memory;
    }
    
    /**
     * Returns the maximum "order" of this filter; the array of coefficients
     * will be <code>order+1</code> elements long.
     */
    public int getOrder() {
	return order;
    }
    
    /**
     * Specifies a new set of coefficients for this filter.
     * 
     * @param newCoeffs	the new coefficients to use, 
     * 		<code>newCoeffs[0..order]</code>
     */
    public void setCoeffs(float[] newCoeffs) {
	// Exactly order+1 values are copied, so a shorter array throws. Later changes to newCoeffs do
	// not reach the filter.
	System.arraycopy(newCoeffs, 0, coeffs, 0, order + 1);
    }

    /**
     * Specifies a new set of internal state memory for this filter; usually
     * used to save and restore filter state.
     * 
     * @param newMemory	the new state memory to use, 
     * 		<code>newMemory[0..order]</code>
     */
    public void setMemory(float[] newMemory) {
	// Exactly order+1 values are copied, so a shorter array throws.
	System.arraycopy(newMemory, 0, memory, 0, order + 1);
    }
    
    /**
     * Resets all filter coefficients to zero.
     */
    public void zeroCoeffs() {
	for (int i = 0;  i <= order;  i++)
	    coeffs[i] = 0;
    }
    
    /**
     * Resets all filter memory to zero.
     */
    public void zeroMemory() {
	for (int i = 0;  i <= order;  i++)
	    memory[i] = 0;
    }
}
