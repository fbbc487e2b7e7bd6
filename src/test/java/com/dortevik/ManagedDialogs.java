// Stand-in for the platform's managed dialogs: Robolectric's shadow of Activity.showDialog(int, Bundle) calls only
// onCreateDialog(int). This shadow makes each dialog once through onCreateDialog(int, Bundle), prepares it through
// onPrepareDialog and shows it, as the platform does. A test asks for it with @Config(shadows = ManagedDialogs.class).
package com.dortevik;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@org.robolectric.annotation.Implements(android.app.Activity.class)
public class ManagedDialogs extends org.robolectric.shadows.ShadowActivity {
    @org.robolectric.annotation.RealObject android.app.Activity real;
    private final java.util.Map<Integer, android.app.Dialog> made = new java.util.HashMap<>();

    @org.robolectric.annotation.Implementation
    protected boolean showDialog(int id, android.os.Bundle args) {
        android.app.Dialog dialog = made.get(id);
        if (dialog == null && (dialog = ReflectionHelpers.callInstanceMethod(real, "onCreateDialog", ClassParameter.from(int.class, id), ClassParameter.from(android.os.Bundle.class, args))) != null)
            ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", ClassParameter.from(android.os.Bundle.class, null));
        if (dialog == null) return false;
        made.put(id, dialog);
        ReflectionHelpers.callInstanceMethod(real, "onPrepareDialog", ClassParameter.from(int.class, id), ClassParameter.from(android.app.Dialog.class, dialog), ClassParameter.from(android.os.Bundle.class, args));
        dialog.show();
        return true;
    }
}
