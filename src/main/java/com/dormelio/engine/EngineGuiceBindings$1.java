/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dormelio.engine;

class EngineGuiceBindings$1
{
}
