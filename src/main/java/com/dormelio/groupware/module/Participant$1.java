/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dormelio.groupware.module;

class Participant$1 {}
