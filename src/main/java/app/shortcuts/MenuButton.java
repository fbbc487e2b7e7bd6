package app.shortcuts;

import app.alias.ResourceProvider;

public class MenuButton
{
    public final int id;
    public final int priority;
    public final int threshold;
    public final int flags;
    public final int[] levels;
    final public int order;

    /**
     * Satisfied when the flags resource is true, any level resource is true (or levels is null),
     * and the threshold resource is non-negative; a missing threshold defaults to
     * Integer.MIN_VALUE and fails.
     */
    public boolean isSatisfied()
    {
        boolean levelFlag = true;
        if(levels != null)
        {
            levelFlag = false;
            for(int level : levels)
                levelFlag |= ResourceProvider.instance.getBoolean(level, false);
        }

        boolean enabledFlag = ResourceProvider.instance.getBoolean(flags, false);

        return (enabledFlag & levelFlag) && ResourceProvider.instance.getInteger(threshold, Integer.MIN_VALUE) >= 0;
    }

    public int getId() {
        return id;
    }

    /**
     * With no levels the level check always passes.
     */
    public MenuButton(int id, int order, int priority, int flags, int threshold) {
        this(id, order, priority, flags, threshold, null);
    }

    public MenuButton(int id, int order, int priority, int flags, int threshold, int[] levels) {
        this.id = id;
        this.order = order;
        this.priority = priority;
        this.flags = flags;
        this.threshold = threshold;
        this.levels = levels;
    }
}
