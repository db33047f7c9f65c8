package f.industries.fakemessagex.Utils;

// Two values handed back together, e.g. a chat's messages and its highest sender type.
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
