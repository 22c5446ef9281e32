/*
 * Mutable holder pairing a string key with a string value.
 */
package valrebex;

public final class KeyValuePair {
    public String key;
    public String value;
}
