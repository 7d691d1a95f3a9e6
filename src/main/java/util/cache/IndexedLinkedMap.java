package util.cache;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * This map has a LinkedList function (thus keeps the order to the insertion)
 * and has @see{HashMap} indexing to speed up the search
 */
public class IndexedLinkedMap<K, V> extends LinkedNodeMap<K, V>
{
    private HashMap<K, Node<K, V>> index;

    public IndexedLinkedMap()
    {
        super();
        index = new HashMap<>();
    }

    @Override
    public V put(K key, V value)
    {
        // The key is looked up through the index. An existing key keeps its first value, which is
        // returned unchanged.
        Node<K, V> node = findNode(key);
        if (node != null)
        {
            return node.value;
        }

        index.put(key, appendNode(key, value));
        return null;
    }

    @Override
    public V remove(K key)
    {
        // Keep this order: super.remove() finds the node through findNode(), which reads the
        // index, so the index entry has to be removed afterwards.
        V value = super.remove(key);

        index.remove(key);

        return value;
    }

    public Entry<K, V> getEntry(K key)
    {
        if (contains(key))
        {
            return index.get(key);
        }
        return null;
    }

    @Override
    protected Node<K, V> findNode(K key)
    {
        return index.get(key);
    }

    public boolean contains(K key)
    {
        return index.containsKey(key);
    }
}
