/*
 * Dialog-button handler that submits a RedeemRewardTask for the fragment's activeReward. That
 * field is read at click time, so whichever reward was set last is the one redeemed.
 */
package app.telvilia.rewards;

import android.content.DialogInterface;

import app.api.request.RedeemRewardTask;

public class RedeemRewardListener implements DialogInterface.OnClickListener {
    public final AllRewardsFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getCallManager().loadRequest(false, new RedeemRewardTask(fragment.activeReward), false);
    }

    public RedeemRewardListener(AllRewardsFragment fragment) {
        this.fragment = fragment;
    }
}
