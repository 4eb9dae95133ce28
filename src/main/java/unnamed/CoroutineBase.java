/*
 * Abstract subclass of rf0 that declares no members of its own.
 */
package unnamed;

public abstract class CoroutineBase extends rf0 {
}
