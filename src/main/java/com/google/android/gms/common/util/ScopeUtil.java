/*
 * Turns a set of Scope objects into an array holding each one's scope URI string, one entry per
 * scope. An empty set gives an empty array.
 */
package com.google.android.gms.common.util;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Set;

public final class ScopeUtil
{
  public static String[] toScopeString(Set<Scope> scopes)
  {
    // The set is checked before size() is first called on it.
    Preconditions.checkNotNull(scopes, "scopes can't be null.");
    Scope[] scopesArr = new Scope[scopes.size()];
    // The pre-sized array lets toArray fill it in place.
    scopesArr = scopes.toArray(scopesArr);
    Preconditions.checkNotNull(scopesArr, "scopes can't be null.");
    // Output order follows the iteration order of the given set.
    String[] scopeStringsList = new String[scopesArr.length];
    for (int i = 0; i < scopesArr.length; i++) {
      scopeStringsList[i] = scopesArr[i].getScopeUri();
    }
    return scopeStringsList;
  }
}
