/*
 * Abstract type that declares no members beyond AdComponent's.
 */
package ads;

public abstract class AdProviderBase extends AdComponent {
}
