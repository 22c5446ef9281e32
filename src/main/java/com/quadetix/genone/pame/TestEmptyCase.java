/*
 * Empty class with no fields or methods.
 */
package com.quadetix.genone.pame;

public class TestEmptyCase {
}
