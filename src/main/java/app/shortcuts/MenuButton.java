package app.shortcuts;

import app.alias.ResourceProvider;

public class MenuButton
{
    public final int imageResId;
    public final int viewId;
    public final int precedenceResId;
    public final int enabledResId;
    public final int[] levels;
    final public int labelResId;

    /**
     * Satisfied when the enabled resource is true, any level resource is true (or levels is null),
     * and the precedence resource is non-negative; a missing precedence defaults to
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

        boolean enabledFlag = ResourceProvider.instance.getBoolean(enabledResId, false);

        return (enabledFlag & levelFlag) && ResourceProvider.instance.getInteger(precedenceResId, Integer.MIN_VALUE) >= 0;
    }

    public int getImageResId() {
        return imageResId;
    }

    /**
     * With no levels the level check always passes.
     */
    public MenuButton(int imageResId, int labelResId, int viewId, int enabledResId, int precedenceResId) {
        this(imageResId, labelResId, viewId, enabledResId, precedenceResId, null);
    }

    public MenuButton(int imageResId, int labelResId, int viewId, int enabledResId, int precedenceResId, int[] levels) {
        this.imageResId = imageResId;
        this.labelResId = labelResId;
        this.viewId = viewId;
        this.enabledResId = enabledResId;
        this.precedenceResId = precedenceResId;
        this.levels = levels;
    }
}
