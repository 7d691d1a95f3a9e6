/*
 * Keeps key/value entries in a doubly linked list of nodes in insertion order, with a linear key
 * search that a subclass can replace with an index. put appends only new keys, and remove tells
 * every live iterator about a node before unlinking it, so earlier iterators step past it instead
 * of following cleared links. Iterators are held weakly, so unreferenced ones drop out of
 * notification without deregistering.
 */
package util.cache;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class LinkedNodeMap<K, V> implements Iterable<Entry<K, V>>
{
    Node<K, V> head;
    private Node<K, V> tail;
    /**
     * Keys are the live iterators; the Boolean values are unused placeholders, and weak keys let
     * an iterator nobody references fall out of removal notifications.
     */
    private WeakHashMap<NodeRemovalListener<K, V>, Boolean> listeners;
    private int count;

    public LinkedNodeMap()
    {
        listeners = new WeakHashMap<>();
        count = 0;
    }

    /**
     * Walks from head comparing with key.equals, so a lookup costs time linear in the size.
     */
    protected Node<K, V> findNode(K key)
    {
        Node<K, V> result = head;

        while (result != null && !(result.key.equals(key)))
        {
            result = result.next;
        }
        return result;
    }

    /**
     * Reads head only on its first next() and then follows links, so entries appended after
     * creation are still visited.
     */
    public ForwardIterator forwardIterator()
    {
        ForwardIterator iterator = new ForwardIterator();
        listeners.put(iterator, false);
        return iterator;
    }

    public Iterator<Entry<K, V>> descendingIterator()
    {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        listeners.put(iterator, false);
        return iterator;
    }

    /**
     * Does not check for an existing key, so callers must look it up first or duplicates appear.
     */
    protected Node<K, V> appendNode(K key, V value)
    {
        Node<K, V> newNode = new Node<>(key, value);
        count++;

        Node<K, V> last = tail;

        // List is empty
        if (last == null)
        {
            tail = head = newNode;
            return newNode;
        }

        // Adding an element
        last.next = newNode;
        newNode.prev = last;

        tail = newNode;
        return newNode;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof LinkedNodeMap))
        {
            return false;
        }

        LinkedNodeMap<K, V> second = (LinkedNodeMap<K, V>) object;

        if (this.size() != second.size())
        {
            return false;
        }

        Iterator<Entry<K, V>> iterator1 = this.iterator();
        Iterator<Entry<K, V>> iterator2 = second.iterator();

        while (iterator1.hasNext() && iterator2.hasNext())
        {
            Entry<K, V> entry1 = iterator1.next();
            Entry<K, V> entry2 = iterator2.next();
            if (((entry1 == null) && (entry2 != null))
                    || ((entry1 != null) && !(entry1.equals(entry2))))
            {
                return false;
            }
        }

        return !(iterator1.hasNext() || iterator2.hasNext());
    }

    /**
     * An existing key keeps its old value: that value is returned unchanged, and null is returned
     * only when a new node was appended.
     */
    public V put(K key, V value)
    {
        Node<K, V> node = findNode(key);
        if (node != null)
        {
            return node.value;
        }

        appendNode(key, value);

        return null;
    }

    public V remove(K key)
    {
        Node<K, V> node = findNode(key);
        if (node == null)
        {
            return null;
        }
        count--;

        // Listeners run before unlinking because they read the node's prev and next links to move
        // past it; those links are cleared below.
        if (!listeners.isEmpty())
        {
            for (NodeRemovalListener<K, V> listener : listeners.keySet())
            {
                listener.onRemoved(node);
            }
        }

        Node<K, V> prev = node.prev;
        if (prev != null)
        {
            prev.next = node.next;
        }
        else
        {
            head = node.next;
        }

        Node<K, V> next = node.next;
        if (next != null)
        {
            next.prev = prev;
        }
        else
        {
            tail = prev;
        }

        node.next = null;
        node.prev = null;

        return node.value;
    }


    @Override
    public int hashCode()
    {
        int hash = 0;
        // A sum makes the hash independent of order; equals additionally requires the same order,
        // so equal maps still get equal hashes.
        for (Entry<K, V> entry : this)
        {
            hash += entry.hashCode();
        }
        return hash;
    }

    @Override
    public Iterator<Entry<K, V>> iterator()
    {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        listeners.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString()
    {
        // Example: entries a=1 then b=2 give "[a=1, b=2]"; an empty map gives "[]".
        StringBuilder s = new StringBuilder().append("[");
        Iterator<Entry<K, V>> iter = iterator();

        while (iter.hasNext())
        {
            s.append(iter.next().toString()).append((iter.hasNext() ? ", " : ""));
        }

        return s.append("]").toString();
    }

    public Entry<K, V> getFirst()
    {
        return head;
    }

    public Entry<K, V> getLast()
    {
        return tail;
    }

    public int size()
    {
        return count;
    }

    interface NodeRemovalListener<K, V>
    {
        void onRemoved(Node<K, V> node);
    }

    static class AscendingIterator<K, V> extends NodeIterator<K, V>
    {
        AscendingIterator(Node<K, V> pending, Node<K, V> end)
        {
            super(pending, end);
        }

        @Override
        Node<K, V> before(Node<K, V> node)
        {
            return node.prev;
        }

        @Override
        Node<K, V> after(Node<K, V> node)
        {
            return node.next;
        }
    }

    /**
     * current is the last node returned; started means the next call begins from the current head.
     */
    private class ForwardIterator implements Iterator<Entry<K, V>>, NodeRemovalListener<K, V>
    {
        private Node<K, V> current;
        private boolean started = true;

        ForwardIterator()
        {
        }

        /**
         * If the last returned node is removed, current steps back to its predecessor so next()
         * continues with its successor. Example: over A, B, C after B was returned, removing B
         * sets current to A and next() then returns C. Removing the head instead sets started, so
         * next() restarts from the new head.
         */
        public void onRemoved(Node<K, V> node)
        {
            if (node == current)
            {
                current = current.prev;
                started = current == null;
            }
        }

        @Override
        public Entry<K, V> next()
        {
            if (started)
            {
                started = false;
                current = head;
            }
            else
            {
                current = (current != null) ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext()
        {
            if (started)
            {
                return !(head == null);
            }
            else
            {
                return !((current == null) || (current.next == null));
            }
        }
    }

    private static class DescendingIterator<K, V> extends NodeIterator<K, V>
    {
        DescendingIterator(Node<K, V> pending, Node<K, V> end)
        {
            super(pending, end);
        }

        @Override
        Node<K, V> before(Node<K, V> node)
        {
            return node.next;
        }

        @Override
        Node<K, V> after(Node<K, V> node)
        {
            return node.prev;
        }
    }

    /**
     * Read-only entry: setValue throws, and equals and hashCode call methods on key and value
     * directly; equals only matches other Node objects.
     */
    static class Node<K, V> implements Entry<K, V>
    {

        final K key;
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(K key, V value)
        {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object object)
        {
            if (object == this)
            {
                return true;
            }
            if (!(object instanceof Node))
            {
                return false;
            }

            Node<K, V> entry = (Node<K, V>) object;

            return key.equals(entry.getKey()) && value.equals(entry.getValue());
        }

        @Override
        public K getKey()
        {
            return key;
        }

        @Override
        public V getValue()
        {
            return value;
        }

        @Override
        public int hashCode()
        {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value)
        {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString()
        {
            return key + "=" + value;
        }
    }

    private static abstract class NodeIterator<K, V> implements Iterator<Entry<K, V>>, NodeRemovalListener<K, V>
    {
        Node<K, V>
                pending,
                end;

        /**
         * pending is the next node to return and end the last one, both fixed at creation, so
         * entries appended later are not visited; an empty map gives a null pending and no
         * elements.
         */
        NodeIterator(Node<K, V> pending, Node<K, V> end)
        {
            this.end = end;
            this.pending = pending;
        }

        abstract Node<K, V> before(Node<K, V> node);

        abstract Node<K, V> after(Node<K, V> node);

        /**
         * Returns the following node, or null once pending has reached end or end has been
         * cleared, which is what ends iteration.
         */
        private Node<K, V> advance()
        {
            final Node<K, V> saved;

            if ((pending != end) && (end != null))
            {
                saved = after(pending);
            }
            else
            {
                saved = null;
            }

            return saved;
        }

        /**
         * Removing the node that is both pending and end clears both; removing end pulls it one
         * step back; removing pending moves it forward. Example: ascending over A, B, C with
         * pending B, removing B makes pending C; removing C instead makes end B, so B is the last
         * node returned.
         */
        @Override
        public void onRemoved(Node<K, V> node)
        {
            if ((end == node) && (node == pending))
            {
                end = pending = null;
            }
            if (end == node)
            {
                end = before(end);
            }
            if (pending == node)
            {
                pending = advance();
            }
        }

        @Override
        public Entry<K, V> next()
        {
            final Node<K, V> saved = pending;
            pending = advance();
            return saved;
        }

        @Override
        public boolean hasNext()
        {
            return pending != null;
        }
    }
}
