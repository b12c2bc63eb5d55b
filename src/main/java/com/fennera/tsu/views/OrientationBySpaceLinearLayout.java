/*
 * Declares an empty class with no fields or methods.
 */
package com.fennera.tsu.views;

public class OrientationBySpaceLinearLayout {}
