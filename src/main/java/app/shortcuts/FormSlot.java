/*
 * Describes a slot whose text resource holds a "primary,secondary" pair of integers. The getters
 * re-read and parse that text on every call and overwrite the public primary and secondary fields,
 * so those fields reflect only the last parse. filterValid keeps eligible slots with a parsable
 * pair, sorted by primary. mergeMatching runs it on two arrays and pairs each right slot with the
 * left slots that share its primary id.
 */
package app.shortcuts;

import app.alias.ResourceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FormSlot
{
    final public boolean active;
    final public int accountId;
    final public int type;
    final public int frequency;
    final public int sortKey;
    final public boolean enabled;

    /**
     * Both hold -1 after a failed parse.
     */
    public int primary;
    public int secondary;
    final public int stringId;

    public int getSecondary()
    {
        parseRange(ResourceProvider.instance.getText(stringId));
        return secondary;
    }

    public int getPrimary()
    {
        parseRange(ResourceProvider.instance.getText(stringId));
        return primary;
    }

    /**
     * A zero frequency makes the slot eligible unconditionally. Otherwise the boolean resource
     * with that id must be true and the parsed secondary must not be negative.
     */
    public boolean isEligible()
    {
        if(frequency == 0)
            return true;

        if(ResourceProvider.instance.getBoolean(frequency, false) && getSecondary() >= 0)
            return true;

        return false;
    }

    public static List<FormSlot> mergeMatching(FormSlot[] left, FormSlot[] right)
    {
        List<FormSlot> leftFiltered = filterValid(left);
        List<FormSlot> leftEligible = new ArrayList<FormSlot>();
        for(FormSlot fs : leftFiltered)
            if(fs.isEligible())
                leftEligible.add(fs);
        // The left side is reordered by secondary, so left slots later follow their right match in
        // this order.
        Collections.sort(leftEligible, new SecondaryComparator());

        List<FormSlot> rightFiltered = filterValid(right);

        // left and right hand sides now have the same structure
        List<Integer> rightPrimaryIds = new ArrayList<Integer>();
        for(FormSlot fs : rightFiltered)
            rightPrimaryIds.add(fs.getPrimary());
        List<Integer> leftPrimaryIds = new ArrayList<Integer>();
        for(FormSlot fs : leftEligible)
            leftPrimaryIds.add(fs.getPrimary());

        // select which slots left and right are pointing the same id on
        List<Integer> crossPointers = new ArrayList<Integer>();
        // A right id lands here once per right slot carrying it, so duplicates are kept.
        for(Integer rightId : rightPrimaryIds)
            if(leftPrimaryIds.contains(rightId))
                crossPointers.add(rightId);

        List<FormSlot> rightMatchingEligible = new ArrayList<FormSlot>();
        for(int i=0; i<rightFiltered.size(); i++)
        {
            FormSlot slot = rightFiltered.get(i);
            if(crossPointers.contains(slot.getPrimary()))
                rightMatchingEligible.add(rightFiltered.get(i));
        }

        // select a match
        List<FormSlot> formSlotList = new ArrayList<FormSlot>();
        // Each matched right slot is followed by all left slots with its primary. For example,
        // right primaries 2 and 5 with left primaries 5 and 2 give R2, L2, R5, L5. Left slots
        // without a right match are left out.
        for(FormSlot rightMatched : rightMatchingEligible)
        {
            formSlotList.add(rightMatched);
            for(FormSlot leftEligibleSlot : leftEligible)
                if(rightMatched.getPrimary() == leftEligibleSlot.getPrimary())
                    formSlotList.add(leftEligibleSlot);
        }

        // With no common ids, the result is just the eligible left slots in secondary order.
        if(rightMatchingEligible.size() == 0)
            formSlotList.addAll(leftEligible);

        return formSlotList;
    }

    public static List<FormSlot> filterValid(FormSlot[] original)
    {
        List<FormSlot> actionList = new ArrayList<FormSlot>();
        for(FormSlot el : original)
            if(el.isEligible() && el.getPrimary() != -1 && el.getSecondary() != -1)
                actionList.add(el);
        // Each comparison calls getPrimary, which re-parses the text of both slots.
        Collections.sort(actionList, new Comparator()
            {
                /**
                 * Elements sorted according to the primary id
                 */
                public int compare(Object o1, Object o2)
                {
                    FormSlot s1 = (FormSlot) o1;
                    FormSlot s2 = (FormSlot) o2;
                    return s1.getPrimary() - s2.getPrimary();
                }
            });
        return actionList;
    }

    public FormSlot(boolean active, int sortKey, int accountId, int type, int frequency, int stringId, boolean enabled)
    {
        this.active = active;
        this.sortKey = sortKey;
        this.accountId = accountId;
        this.type = type;
        this.frequency = frequency;
        this.stringId = stringId;
        this.enabled = enabled;
    }

    /**
     * For example, "3,7" sets primary 3 and secondary 7, while null, "3", "3," and "3,7,9" set
     * both to -1. A part that is not a plain integer, such as " 7", makes parseInt throw
     * NumberFormatException.
     */
    public final void parseRange(String range)
    {
        String[] spl;
        int secondary;
        if(range != null && (spl = range.split(",")).length == 2)
        {
            this.primary = Integer.parseInt(spl[0]);
            secondary = Integer.parseInt(spl[1]);
        }
        else
        {
            secondary = -1;
            this.primary = -1;
        }

        this.secondary = secondary;
    }
}
