// Stand-in for the ads SDK's services watcher.
package services;

public final class ServiceWatcher {
}
