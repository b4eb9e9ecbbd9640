/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.action;

public class Placeholder {

}
