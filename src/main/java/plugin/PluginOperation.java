package plugin;

/**
 * What a plug-in bundle asks for. Bundles store the ordinal, so the order is fixed: a missing
 * operation reads as ordinal 0, the tag write.
 */
public enum PluginOperation {
    /**
     * Ordinals 0 to 3 are stored in saved bundles. Add new operations only at the end.
     */
    WRITE_TAG,
    QUERY_TAG,
    QUERY_TAG_REMOVED,
    QUERY_NFC_STATE
}
