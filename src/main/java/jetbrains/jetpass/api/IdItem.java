package jetbrains.jetpass.api;

/**
 * An item that Hub knows by an id. Items that were merged in Hub keep the ids they had before as
 * alias ids.
 */
public interface IdItem {
    String getId();

    Iterable<String> getAliasIds();
}
