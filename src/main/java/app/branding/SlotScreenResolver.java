/*
 * Rx mapper from a key to the StartScreen stored under it in a SparseArray, giving null for an
 * absent key; fromName uses it to turn the chosen billpay flag key into its screen.
 */
package app.branding;

import android.util.SparseArray;

import rx.functions.Func1;

public final class SlotScreenResolver implements Func1<Integer, StartScreenManager.StartScreen> {


    public final SparseArray<StartScreenManager.StartScreen> screenBySlot;

    public SlotScreenResolver(SparseArray<StartScreenManager.StartScreen> screenBySlot) {
        this.screenBySlot = screenBySlot;
    }

    @Override
    public StartScreenManager.StartScreen call(Integer resId) {
        return screenBySlot.get(resId);
    }
}
