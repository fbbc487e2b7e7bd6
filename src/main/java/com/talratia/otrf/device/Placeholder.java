/*
 * Declares an empty final class with no members.
 */
package com.talratia.otrf.device;

public final class Placeholder {
}
