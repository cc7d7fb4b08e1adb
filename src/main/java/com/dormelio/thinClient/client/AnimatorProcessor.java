package com.dormelio.thinClient.client;

/**
 * Processor that the Animator class will call to perform animation.
 *
 */
public interface AnimatorProcessor {
	/**
	 * Perform the animation.
	 * 
	 * @param animator animator that called this
	 * @param newValue new value of the animator in between the max and min
	 * @param max max value of the animator
	 * @param min min value of the animator
	 */
	public void animatorProcessor(Animator animator, 
            int newValue, 
            int max, 
            int min);
}
