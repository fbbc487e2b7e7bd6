package app.shortcuts;

import app.alias.ResourceProvider;

import java.util.Comparator;

/**
 * Ascending by the integer resource each precedence id points to, not by the id itself.
 */
public final class AmountComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        MenuButton s1 = (MenuButton) o1;
        MenuButton s2 = (MenuButton) o2;
        return ResourceProvider.instance.getInteger(s1.precedenceResId).intValue() - ResourceProvider.instance.getInteger(s2.precedenceResId).intValue();
    }
}
