// Stand-in for the ads SDK's worker client holder.
package client;

public final class ClientHolder {
    public final Object delegate;

    public ClientHolder(Object delegate) {
        this.delegate = delegate;
    }
}
