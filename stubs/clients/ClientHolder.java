// Stand-in for the ads SDK's client holder watched for the services package.
package clients;

public final class ClientHolder {
    public final Object client;

    public ClientHolder(Object client) {
        this.client = client;
    }
}
