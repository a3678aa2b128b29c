/*
 * Stand-in for the old ads SDK, which no registry serves and whose ad service cannot be reached
 * here: an ad that never loads.
 */
package com.google.ads;

public interface Ad {
}
