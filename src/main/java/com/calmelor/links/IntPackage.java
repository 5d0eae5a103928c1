package com.calmelor.links;

/** u¿ywane do przekazywania liczb przez metody g³ównie do zwracania g³ebokodci rekursji. */

class IntPackage
{
    /**
     * Mutable, so a callee can set a value the caller reads afterwards.
     */
    public int i;
}
