/*
 * A set whose elements are the keys of a support ArrayMap. Every operation goes to the map's key
 * methods, and iteration walks its key set. addAll copies another ArraySet's map with one putAll,
 * while other collections go through AbstractSet's add for each element. There is no
 * synchronisation.
 */
package com.google.android.gms.common.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * A set whose elements are stored as the keys of a map.
 */
@Deprecated
public final class ArraySet<E> extends AbstractSet<E>
{
  /**
   * Each element is stored as a key mapped to itself. Membership, size and iteration all come from
   * the key set.
   */
  private final android.support.v4.util.ArrayMap<E, E> map = new android.support.v4.util.ArrayMap<>();

  public final boolean add(E element)
  {
    // A duplicate returns false and leaves the existing entry in place.
    if (this.map.containsKey(element)) {
      return false;
    }
    this.map.put(element, element);
    return true;
  }

  public final boolean addAll(Collection<? extends E> collection)
  {
    if ((collection instanceof ArraySet))
    {
      ArraySet otherSet = (ArraySet)collection;
      int previousSize = size();
      // Bulk path for another instance. The result is true only if the size grew.
      this.map.putAll((android.support.v4.util.SimpleArrayMap<E, E>) otherSet.map);
      // The size change stands in for per-element results: if every element was already present,
      // putAll adds nothing and false is returned.
      return size() > previousSize;
    }
    return super.addAll(collection);
  }

  public final void clear()
  {
    this.map.clear();
  }

  public final boolean contains(Object element)
  {
    return this.map.containsKey(element);
  }

  public final Iterator<E> iterator()
  {
    return this.map.keySet().iterator();
  }

  public final boolean remove(Object element)
  {
    // The containsKey check lets remove report false without touching the map.
    if (!this.map.containsKey(element)) {
      return false;
    }
    this.map.remove(element);
    return true;
  }

  public final int size()
  {
    return this.map.size();
  }
}
