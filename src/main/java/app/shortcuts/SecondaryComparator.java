/*
 * Orders FormSlot objects ascending by secondary value, re-parsing each slot's range text on every
 * comparison.
 */
package app.shortcuts;

import java.util.Comparator;

public final class SecondaryComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        FormSlot s1 = (FormSlot) o1;
        FormSlot s2 = (FormSlot) o2;
        return s1.getSecondary() - s2.getSecondary();
    }
}
