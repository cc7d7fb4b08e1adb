/*
 * An empty package-private class with no members or behavior.
 */
package com.dormelio.util;

class SwingRunnerSupport$1 {}
