/*
 * Declares a package-private callback whose single method takes no arguments and returns nothing.
 */
package com.weldeno.flygonetwork.inter;

interface HomeTextClickListener {
    void onClick();
}
