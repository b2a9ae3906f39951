/*
 * Declares a final class with no declared fields, methods or constructors.
 */
package com.velronex.TrueSuiteMobile;

public final class EmptyHolder
{
}
