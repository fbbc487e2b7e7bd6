/*
 * An empty class, which Size's one-argument constructor accepts and ignores.
 */
package image;

public class Stub {
}
