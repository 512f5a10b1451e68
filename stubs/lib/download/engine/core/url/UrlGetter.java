/* Stand-in for the reader framework's hook that supplies download URLs (no members are called in the app). */
package lib.download.engine.core.url;

public interface UrlGetter {
}
