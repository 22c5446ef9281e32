/*
 * Empty class with no fields or methods, so it does nothing.
 */
package com.quadetix.genone.pame.Service;

public class MyfirebaseinstanceService {
}
